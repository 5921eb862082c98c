/*
 * Turns XML response documents from a remote backup service into in-memory results, and for one
 * kind of response writes rows into local SQLite tables. The caller picks a request type in the
 * constructor, then calls a parseDocument overload, which drives the SAX callbacks; only
 * startElement does work, and it switches on that type to read attributes from a few expected
 * element names. Header elements fill one shared map plus the result code and messages, while each
 * item element gets a fresh map appended to a list. In database mode, items go through a single
 * InsertHelper inside an open transaction, which pushRemainingOperations commits and releases
 * after parsing.
 */
package com.dordero.android.idrivesync.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser extends DefaultHandler {

	/**
	 * Selects the branch of startElement that runs for every element, so one parser instance reads
	 * one kind of response.
	 */
	int nReqType = 0;
	private SQLiteDatabase db;
	private DatabaseUtils.InsertHelper insertHelper;
	Context myCon;
	String filePath;

	String strRes = "";
	String strErrorMessage = "";
	String strSuccessMessage = "";
	
	/**
	 * One map shared by every header element of a parse, so if several header elements occur, the
	 * same map object is added to the list more than once and later attributes overwrite earlier
	 * ones with the same name.
	 */
	Hashtable<String, String> tableData = null;
	Hashtable<String, String> tableDriveDetails = null;
	/**
	 * Holds the header map and the item maps in document order; i is the next insert position and,
	 * when items go to the list, stays equal to the list size.
	 */
	ArrayList<Object> totalList = null;
	int i = 0;
	
	/**
	 * Collects name and link pairs from filehref elements as an HTML fragment that getShareLink
	 * returns.
	 */
	StringBuffer strLinkBuffer = null;

	/**
	 * Resets all result state, so a fresh instance is needed for each document rather than reusing
	 * one across parses.
	 */
	public XMLParser(int nReqType) {
		super();
		
		this.nReqType = nReqType;

		tableData = new Hashtable<String, String>();
		totalList = new ArrayList<Object>();
		
		i = 0;
		strRes = "";
		strErrorMessage = "";
		strSuccessMessage = "";
		
		strLinkBuffer = new StringBuffer();
	}

	// Parser factory with external entity resolution turned off where supported
	private static SAXParserFactory newParserFactory() {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness is needed because startElement compares localName and
		// attrs.getLocalName, which a parser without it may leave empty, so no element would
		// match.
		spf.setNamespaceAware(true);
		// Setting a feature the parser does not know throws, so the failure is ignored and parsing
		// proceeds with the factory defaults.
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// features not supported by this parser
		}
		return spf;
	}

	/**
	 * Propagates parser and IO exceptions to the caller, unlike the string overloads, which print
	 * and swallow them.
	 */
	public void parseDocument(InputStream in, Context context, String filePath) throws ParserConfigurationException, SAXException, IOException {

		myCon = context;
		this.filePath = filePath;
		SAXParserFactory spf = newParserFactory();
		SAXParser sp = spf.newSAXParser();
		InputSource ins = new InputSource(in);
		sp.parse(ins, this);
	}
	boolean isworkspace=false;
	/**
	 * Setting context enables database mode for tree items in request type 8: a null filePath
	 * sends rows to searchinfo, and a non-null one sends them to fileinfo under that folder.
	 */
	public void parseDocument(String in,Context context,String filePath,boolean isworkspace){
		
			myCon = context;
			this.filePath = filePath;

			this.isworkspace=isworkspace;
			SAXParserFactory spf = newParserFactory();
			SAXParser sp;
			try {
				sp = spf.newSAXParser();
				// Converts the string with the platform default charset, and the parser then
				// detects the encoding from those bytes.
				InputSource ins = new InputSource(new ByteArrayInputStream(in.getBytes()));
				sp.parse(ins, this);
			} catch (SAXException se) {
				System.out.println("ex1:"+se.getMessage());
				se.printStackTrace();
			} catch (ParserConfigurationException pce) {
				System.out.println("ex2:"+pce.getMessage());
				pce.printStackTrace();
			} catch (IOException ie) {
				System.out.println("ex3:"+ie.getMessage());
				ie.printStackTrace();
			} catch (Exception e) {
				System.out.println("ex4:"+e.getMessage());
				e.printStackTrace();
			}

		}
	/**
	 * Leaves context and filePath unset, so items are only collected in the list, and any error is
	 * printed and swallowed, leaving whatever state was gathered before it.
	 */
	public void parseDocument(String in) {
		SAXParserFactory spf = newParserFactory();
		SAXParser sp;
		try {
			sp = spf.newSAXParser();
			InputSource ins = new InputSource(new ByteArrayInputStream(in.getBytes()));
			sp.parse(ins, this);
		} catch (SAXException se) {
			System.out.println("ex1:"+se.getMessage());
			se.printStackTrace();
		} catch (ParserConfigurationException pce) {
			System.out.println("ex2:"+pce.getMessage());
			pce.printStackTrace();
		} catch (IOException ie) {
			System.out.println("ex3:"+ie.getMessage());
			ie.printStackTrace();
		} catch (Exception e) {
			System.out.println("ex4:"+e.getMessage());
			e.printStackTrace();
		}

	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	/**
	 * Elements are handled entirely from their attributes at start, so closing tags and text
	 * content are ignored.
	 */
	@Override
	public void endElement(String uri, String localName,
			String qName) throws SAXException {

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	/**
	 * Uses localName, not the qualified name, to match elements, so a prefixed element still
	 * matches on its local part.
	 */
	@Override
	public void startElement(String uri, String localName,
			String name, Attributes attrs) throws SAXException {
		
		String strKey = "";
		String strValue = "";

		// Request types without a case here, such as 10 to 14, produce no results, and the getters
		// return their empty defaults.
		switch (nReqType) {
		case 0:	// LOGIN
		{
			if (localName.equals("login")) {

				for (int k = 0; k < attrs.getLength(); k++) {
					strKey = attrs.getLocalName(k);
					strValue = attrs.getValue(strKey);

					// Both branches take the value, so the first attribute of the header element
					// sets the result whatever its name; for login res="FAIL" desc="Bad" the
					// result becomes FAIL and the error Bad.
					if(strRes.equals(""))
					{
						if(strKey.equals("res"))
							strRes = strValue;					
						else
							strRes = strValue;
					}

					// Checked on every attribute, so the error message is read again each time,
					// and it is null when the element has no desc attribute.
					if(strRes.equals("FAIL"))
					{
						strErrorMessage = attrs.getValue("desc");
					}

					tableData.put(strKey, strValue);
				}
				
				// Adding at index i appends, because i has tracked the list size since the
				// constructor.
				totalList.add(i, tableData);
				i++;

			} else if (localName.equals("item")) {
				// Each item gets its own map, so the list holds one independent attribute map per
				// item.
				tableDriveDetails = new Hashtable<String, String>();

				for (int x = 0; x < attrs.getLength(); x++) {
					strKey = attrs.getLocalName(x);
					strValue = attrs.getValue(strKey);
					tableDriveDetails.put(strKey, strValue);
				}

				totalList.add(i, tableDriveDetails);
				i++;
			}

		}
		break;
		case 1:	// BACKUP LIST
		{
			if (localName.equals("listing")) {

				for (int k = 0; k < attrs.getLength(); k++) {
					strKey = attrs.getLocalName(k);
					strValue = attrs.getValue(strKey);

					if(strRes.equals(""))
					{
						if(strKey.equals("res"))
							strRes = strValue;					
						else
							strRes = strValue;
					}

					if(strRes.equals("FAIL"))
					{
						strErrorMessage = attrs.getValue("desc");
					}

					tableData.put(strKey, strValue);
				}
				
				totalList.add(i, tableData);
				i++;

			} else if (localName.equals("item")) {
				tableDriveDetails = new Hashtable<String, String>();

				for (int x = 0; x < attrs.getLength(); x++) {
					strKey = attrs.getLocalName(x);
					strValue = attrs.getValue(strKey);
					tableDriveDetails.put(strKey, strValue);
				}

				totalList.add(i, tableDriveDetails);
				i++;
			}
			
		}
		break;
		// After the search-list branch, control runs on into the forgot-password checks, which
		// only act if the element is named forgotpassword.
		case 2:	// SEARCH LIST
		{
			if (localName.equals("searchlist")) {
				
				int k = 0;

				for (k = 0; k < attrs.getLength(); k++) {
					strKey = attrs.getLocalName(k);
					strValue = attrs.getValue(strKey);

					if(strRes.equals(""))
					{
						if(strKey.equals("res"))
							strRes = strValue;					
						else
							strRes = strValue;
					}

					if(strRes.equals("FAIL"))
					{
						strErrorMessage = attrs.getValue("desc");
					}

					tableData.put(strKey, strValue);
				}
				
				totalList.add(i, tableData);
				i++;

			} else if (localName.equals("item")) {
				tableDriveDetails = new Hashtable<String, String>();

				for (int x = 0; x < attrs.getLength(); x++) {
					strKey = attrs.getLocalName(x);
					strValue = attrs.getValue(strKey);
					tableDriveDetails.put(strKey, strValue);
				}

				totalList.add(i, tableDriveDetails);
				i++;
			}
		}
		// falls through
		case 3:	// FORGOT PASSWORD
		{
			if (localName.equals("forgotpassword")) {
				
				int k = 0;

				for (k = 0; k < attrs.getLength(); k++) {
					strKey = attrs.getLocalName(k);
					strValue = attrs.getValue(strKey);

					if(strRes.equals(""))
					{
						if(strKey.equals("res"))
							strRes = strValue;					
						else
							strRes = strValue;
					}

					if(strRes.equals("FAIL"))
					{
						strErrorMessage = attrs.getValue("desc");
					}
					else if(strRes.equals("SUCCESS"))
					{
						strSuccessMessage = attrs.getValue("desc");
					}

					tableData.put(strKey, strValue);
				}
				
				totalList.add(i, tableData);
				i++;
			}
		}
		break;
		case 4:	// SHARE GET LINK
		{
			if (localName.equals("share")) {
				
				int k = 0;

				for (k = 0; k < attrs.getLength(); k++) {
					strKey = attrs.getLocalName(k);
					strValue = attrs.getValue(strKey);

					if(strRes.equals(""))
					{
						if(strKey.equals("res"))
							strRes = strValue;					
						else
							strRes = strValue;
					}

					if(strRes.equals("FAIL"))
					{
						strErrorMessage = attrs.getValue("desc");
					}
					else if(strRes.equals("SUCCESS"))
					{
						strSuccessMessage = attrs.getValue("desc");
					}

					tableData.put(strKey, strValue);
				}
				
				totalList.add(i, tableData);
				i++;
			}
		}
		break;
		case 5:	// UPDATE PROFILE
		{
			if (localName.equals("accountinfo")) {
				
				int k = 0;

				for (k = 0; k < attrs.getLength(); k++) {
					strKey = attrs.getLocalName(k);
					strValue = attrs.getValue(strKey);

					if(strRes.equals(""))
					{
						if(strKey.equals("res"))
							strRes = strValue;					
						else
							strRes = strValue;
					}

					if(strRes.equals("FAIL"))
					{
						strErrorMessage = attrs.getValue("desc");
					}
					else if(strRes.equals("SUCCESS"))
					{
						strSuccessMessage = attrs.getValue("desc");
					}

					tableData.put(strKey, strValue);
				}
				
				totalList.add(i, tableData);
				i++;
			}
		}
		break;
		case 6:	// RESTORE ITEMS
		{
			if (localName.equals("restore")) {
				
				int k = 0;

				for (k = 0; k < attrs.getLength(); k++) {
					strKey = attrs.getLocalName(k);
					strValue = attrs.getValue(strKey);

					if(strRes.equals(""))
					{
						if(strKey.equals("res"))
							strRes = strValue;					
						else
							strRes = strValue;
					}

					if(strRes.equals("FAIL"))
					{
						strErrorMessage = attrs.getValue("desc");
					}
					else if(strRes.equals("SUCCESS"))
					{
						strSuccessMessage = attrs.getValue("desc");
					}

					tableData.put(strKey, strValue);
				}
				
				totalList.add(i, tableData);
				i++;
			}
		}
		break;
		case 7:	// ENCRYPTION KEY VALIDATE
		{
			if (localName.equals("encvalidate")) {
				
				int k = 0;

				for (k = 0; k < attrs.getLength(); k++) {
					strKey = attrs.getLocalName(k);
					strValue = attrs.getValue(strKey);

					if(strRes.equals(""))
					{
						if(strKey.equals("res"))
							strRes = strValue;					
						else
							strRes = strValue;
					}

					if(strRes.equals("FAIL"))
					{
						strErrorMessage = attrs.getValue("desc");
					}
					else if(strRes.equals("SUCCESS"))
					{
						strSuccessMessage = attrs.getValue("desc");
					}

					tableData.put(strKey, strValue);
				}
				
				totalList.add(i, tableData);
				i++;
			}
		}
		break;
		case 8:	// PHOTOS LOAD
		{
			if (localName.equals("tree")) {
				int k = 0;
				for (k = 0; k < attrs.getLength(); k++) {
					strKey = attrs.getLocalName(k);
					strValue = attrs.getValue(strKey);
					// In a tree, strRes comes only from the "message" attribute. It counts as an
					// error when it equals "error" or "FAIL" in any case.
					if(strRes.equals("") && strKey.equalsIgnoreCase("message"))
						strRes = strValue;
					if(strRes.equalsIgnoreCase("error") || strRes.equalsIgnoreCase("FAIL"))
					{
						strErrorMessage = attrs.getValue("desc");
					}
					else if(strRes.equals("SUCCESS"))
					{
						strSuccessMessage = attrs.getValue("desc");
					}
					tableData.put(strKey, strValue);
				}
				totalList.add(i, tableData);
				i++;

			} else if (localName.equals("item")) {
				tableDriveDetails = new Hashtable<String, String>();

				for (int x = 0; x < attrs.getLength(); x++) {
					strKey = attrs.getLocalName(x);
					strValue = attrs.getValue(strKey);
					tableDriveDetails.put(strKey, strValue);
				}

				// With no context the item is kept in the list; otherwise it becomes a database
				// row, and i still advances though nothing is added.
				if (myCon == null)
					totalList.add(i, tableDriveDetails);
				else {
					if (filePath == null)
						addDataToSearchDB(tableDriveDetails);
					else
						addDataToFileDB(tableDriveDetails);
				}

				i++;
			}
			
		}
		break;
		case 9:	// SHARELIST
		{
			if (localName.equals("share")) {
			
				int k = 0;

				for (k = 0; k < attrs.getLength(); k++) {
					strKey = attrs.getLocalName(k);
					strValue = attrs.getValue(strKey);

					// Unlike the earlier cases, only an attribute named res, in any case, sets the
					// result, so other attributes seen first cannot take its place.
					if(strRes.equals(""))
					{
						if(strKey.equalsIgnoreCase("res"))
							strRes = strValue;					
					}

					if(strRes.equalsIgnoreCase("error") || strRes.equalsIgnoreCase("FAIL"))
					{
						strErrorMessage = attrs.getValue("desc");
					}
					else if(strRes.equals("SUCCESS"))
					{
						strSuccessMessage = attrs.getValue("desc");
					}

					tableData.put(strKey, strValue);
				}
				
				totalList.add(i, tableData);
				i++;	
			}
			else if(localName.equals("filehref"))
			{
				// Produces name followed by link, for example "a.jpg:<br>" then
				// "http...<br><br><br>", in the order the attributes appear.
				for (int x = 0; x < attrs.getLength(); x++) {
					strKey = attrs.getLocalName(x);
					strValue = attrs.getValue(strKey);
					if(strKey.equalsIgnoreCase("name"))
						strLinkBuffer.append(strValue+":<br>");
					else if(strKey.equalsIgnoreCase("href"))
						strLinkBuffer.append(strValue+"<br><br><br>");
				}
			}
		}
		break;
		case 15:	// USER QUESTION
		{
			// Maps each question text to its answer; with question before answer, the first put
			// stores the question with an empty answer and the second overwrites it, so the map
			// ends as {Q=A}.
			if (localName.equals("item")) {
				
				int k = 0;
				String strTempKey = "";
				String strTempVal = "";

				tableDriveDetails = new Hashtable<String, String>();

				for (k = 0; k < attrs.getLength(); k++) {
					strKey = attrs.getLocalName(k);
					strValue = attrs.getValue(strKey);

					if(strKey.equalsIgnoreCase("question"))
						strTempKey = strValue;
					else if(strKey.equalsIgnoreCase("answer"))
						strTempVal = strValue;
					
					tableDriveDetails.put(strTempKey, strTempVal);
				}
				
				totalList.add(i, tableDriveDetails);
				i++;
			}
		}
		break;
		case 16:
		{
			if (localName.equals("tree")) {
				int k = 0;
				for (k = 0; k < attrs.getLength(); k++) {
					strKey = attrs.getLocalName(k);
					strValue = attrs.getValue(strKey);
					if(strRes.equals("") && strKey.equalsIgnoreCase("message"))
						strRes = strValue;
					if(strRes.equalsIgnoreCase("error"))
					{
						strErrorMessage = attrs.getValue("desc");
					}
					else if(strRes.equals("SUCCESS"))
					{
						strSuccessMessage = attrs.getValue("desc");
					}
					tableData.put(strKey, strValue);
				}
				totalList.add(i, tableData);
				i++;

			}else if (localName.equals("item")) {
				// Clears the result before each item, so the result after parsing reflects the
				// message of the last item rather than the tree header.
				strRes="";
				tableDriveDetails = new Hashtable<String, String>();
				int k = 0;
				for (k = 0; k < attrs.getLength(); k++) {
					strKey = attrs.getLocalName(k);
					strValue = attrs.getValue(strKey);
					if(strRes.equals("") && strKey.equalsIgnoreCase("message"))
						strRes = strValue;
					if(strRes.equalsIgnoreCase("FAIL"))
					{
						strErrorMessage = attrs.getValue("desc");
					}
					else if(strRes.equals("SUCCESS"))
					{
						strSuccessMessage = attrs.getValue("desc");
					}
					tableDriveDetails.put(strKey, strValue);
				}
				totalList.add(i, tableDriveDetails);
				i++;

			}
		}
		break;
		case 17:	// SIGNUP
		{
			if (localName.equals("signup")) {
				
				int k = 0;

				for (k = 0; k < attrs.getLength(); k++) {
					strKey = attrs.getLocalName(k);
					strValue = attrs.getValue(strKey);

					if(strRes.equals(""))
					{
						if(strKey.equals("res"))
							strRes = strValue;					
						else
							strRes = strValue;
					}

					if(strRes.equals("FAIL"))
					{
						strErrorMessage = attrs.getValue("desc");
					}

					tableData.put(strKey, strValue);
				}
				
				totalList.add(i, tableData);
				i++;

			} else if (localName.equals("item")) {
				tableDriveDetails = new Hashtable<String, String>();

				for (int x = 0; x < attrs.getLength(); x++) {
					strKey = attrs.getLocalName(x);
					strValue = attrs.getValue(strKey);
					tableDriveDetails.put(strKey, strValue);
				}

				totalList.add(i, tableDriveDetails);
				i++;
			}
		}
		break;
		}
	}
	
	
	 /**
	  * Packs the item into the nine positional values that insertDataToSearchInfo1 binds by index,
	  * so the order of adds must match the order of binds there.
	  */
	 private void addDataToSearchDB(Hashtable<String, String> itemDetails){

		 ArrayList<String> data = new ArrayList<String>();
	 	String thumb = itemDetails.get("thumb");

		String resname = itemDetails.get("resname");
		String respath = itemDetails.get("path");

			String lmd = itemDetails.get("lmd");
			String size = itemDetails.get("size");
			String restype = itemDetails.get("restype");
			
			String ver = itemDetails.get("ver");
			String share = itemDetails.get("share");
			
			// Drops the trailing character of a non-root path, so "/Photos/" is stored as
			// "/Photos" while "/" stays as it is.
			if (!respath.equals("/"))
				respath = respath.substring(0, respath.length() - 1);
		
		// A missing thumb attribute is stored as "N".
		if (thumb == null)
			thumb = "N";

				
		data.add(0, resname);
		data.add(1, respath);
		data.add(2, size);
		data.add(3, lmd);
		data.add(4, thumb);
		data.add(5, restype);
		data.add(6, ver);
		if (isworkspace)
			data.add(7, "yes");
		else
			data.add(7, "no");
		data.add(8, share);
	insertDataToSearchInfo1(data, myCon);

	}


 
 /**
  * Builds the 21 positional values for insertDataToFileInfo1; most device and count fields are
  * fixed defaults, and position 6 repeats restype for the isfolder column.
  */
 private void addDataToFileDB(Hashtable<String, String> itemDetails) {
	 ArrayList<String> data = new ArrayList<String>();

	String ver = itemDetails.get("ver");
	String thumb = itemDetails.get("thumb");
	if (thumb == null)
		thumb = "N";

	String resname = itemDetails.get("resname");
	String lmd = itemDetails.get("lmd");
	String size = itemDetails.get("size");
	String restype = itemDetails.get("restype");
	String captureDate = itemDetails.get("capture_date");
	String share = itemDetails.get("share");

	// Keeps the ten characters after the "Dt:" prefix, so "Dt:YYYY-MM-DD hh:mm" becomes
	// "YYYY-MM-DD".
	if (captureDate != null && captureDate.startsWith("Dt:"))
		captureDate = captureDate.substring(3, 13);
	// A missing or "0" capture date falls back to the last-modified value, so the column is filled
	// whenever lmd is present.
	if (captureDate == null || captureDate.equals("0"))
		captureDate = lmd;

	String deviceReferenceFolder = "noname";
	String isPhone = "0";
	String isMyPhone = "0";
	String isOutofBox = "0";

	// Marks only a root-level entry named "Out of Box".
	if (filePath.equals("/")
			&& resname.equals("Out of Box"))
		isOutofBox = "1";

	data.add(0, resname);
	data.add(1, restype);
	data.add(2, "0");
	data.add(3, size);
	data.add(4, "0");
	data.add(5, "0");
	data.add(6, restype);
	data.add(7, filePath);
	data.add(8, ver);
	data.add(9, share);
	data.add(10, lmd);
	data.add(11, Utility.now("yyyy-MM-dd"));
	data.add(12, thumb);
	data.add(13, isPhone);
	data.add(14, isMyPhone);
	data.add(15, "0");
	data.add(16, deviceReferenceFolder);
	data.add(17, "nocache");
	data.add(18, isOutofBox);
	data.add(19, captureDate);
	if (isworkspace)
		data.add(20, "yes");
	else
		data.add(20, "no");
	
	insertDataToFileInfo1(data, myCon);
}

	
	/**
	 * The first call opens the database, begins a transaction and creates the helper; later calls
	 * reuse them, and the transaction stays open until pushRemainingOperations ends it.
	 */
	public void insertDataToFileInfo1(ArrayList<String> data, Context myCon) {
		try {

			// db and insertHelper are shared with insertDataToSearchInfo1, so whichever insert
			// runs first fixes the table for the rest of the parse.
			if (insertHelper == null) {
				if (db == null)
					db = getDb(IDriveSyncContentProvider.FILE_INFO_URI);
				db.beginTransaction();
				insertHelper = new DatabaseUtils.InsertHelper(db,
						"fileinfo");
			}
			// Values are bound by column name lookup, so each index in data must line up with the
			// column named next to it.
			insertHelper.prepareForInsert();
			insertHelper.bind(
					insertHelper.getColumnIndex("filename"), data.get(0).toString());
			insertHelper.bind(
					insertHelper.getColumnIndex("filetype"), data.get(1).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("filecount"), data.get(2).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("contentlength"),
					data.get(3).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("downloadpagecount"), data.get(4).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("hostid"), data.get(5).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("isfolder"),
					data.get(6).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("referencefolder"),
					data.get(7).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("version"), data.get(8).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("shared"), data.get(9).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("lastmodifieddate"),
					data.get(10).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("insertiondate"),
					data.get(11).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("hasthumbnail"),
					data.get(12).toString());
			insertHelper.bind(
					insertHelper.getColumnIndex("device"),
					data.get(13).toString());
			insertHelper.bind(
					insertHelper.getColumnIndex("currentdevice"),
					data.get(14).toString());
			insertHelper.bind(
					insertHelper.getColumnIndex("devicetype"),
					data.get(15).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("devicereferencefolder"),
					data.get(16).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("filecacheidentifier"),
					data.get(17).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("outofthebox"),
					data.get(18).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("capturedate"),
					data.get(19).toString());

			insertHelper.bind(
					insertHelper.getColumnIndex("isworkspace"),
					data.get(20).toString());
			insertHelper.execute();

		} catch (Exception e) {
			// A failed row is logged and skipped, so parsing continues with the next item.
			Log.e("XMLParser", "fileinfo insert failed", e);
			return;
		} finally {
			if (insertHelper != null) {
				insertHelper.close();
			}
		}
	}

	/**
	 * Must run after a parse that inserted rows: it commits the single transaction that covers all
	 * of them and releases the provider client taken in getDb.
	 */
	public void pushRemainingOperations() {
		try {
			insertHelper.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			contentProviderClient.release();
		} catch (Exception e) {
			// Also reached when nothing was inserted, since insertHelper and db are then null.
			e.printStackTrace();
		}
	}

	private ContentProviderClient contentProviderClient;

	/**
	 * getLocalContentProvider returns an object only when the provider lives in this process, and
	 * the cast requires it to be IDriveSyncContentProvider.
	 */
	private SQLiteDatabase getDb(Uri contentUri) {

		// The client is kept in a field so pushRemainingOperations can release it.
		contentProviderClient = myCon.getContentResolver()
				.acquireContentProviderClient(contentUri);
		IDriveSyncContentProvider idriveSyncContentProvider = (IDriveSyncContentProvider) contentProviderClient
				.getLocalContentProvider();

		return idriveSyncContentProvider.getSQLiteDatabase();
	}
	/**
	 * Same lazy setup and shared transaction as insertDataToFileInfo1, but against the searchinfo
	 * table with nine columns.
	 */
	public void insertDataToSearchInfo1(ArrayList<String> data, Context myCon) {
		try {

            if(insertHelper == null) {
				if (db == null)
					db = getDb(IDriveSyncContentProvider.SEARCH_INFO_URI);
				db.beginTransaction();
				insertHelper = new DatabaseUtils.InsertHelper(db,"searchinfo");
            }
            insertHelper.prepareForInsert();
			insertHelper.bind(insertHelper.getColumnIndex("filename"), data.get(0).toString());
			insertHelper.bind(insertHelper.getColumnIndex("referencefolder"), data.get(1).toString());
			insertHelper.bind(insertHelper.getColumnIndex("contentlength"), data.get(2).toString());
			insertHelper.bind(insertHelper.getColumnIndex("lastmodifieddate"), data.get(3).toString());
			insertHelper.bind(insertHelper.getColumnIndex("hasthumbnail"), data.get(4).toString());
			insertHelper.bind(insertHelper.getColumnIndex("filetype"), data.get(5).toString());
			insertHelper.bind(insertHelper.getColumnIndex("version"), data.get(6).toString());
			insertHelper.bind(insertHelper.getColumnIndex("isworkspace"), data.get(7).toString());
			insertHelper.bind(insertHelper.getColumnIndex("shared"), data.get(8).toString());

            insertHelper.execute();

        } catch (Exception ex) {
		// Like the fileinfo path, a failed row is logged and skipped, and parsing continues.
		Log.i("taaggg", "exe===" + ex);
		return;
        } finally {
			   if (insertHelper != null) {
				   insertHelper.close();
			   }
		}
    }
	/**
	 * Returns the live list, so changes made by the caller affect this parser's results.
	 */
	public ArrayList<Object> getTotalList() {
		return totalList;
	}
	
	public String getResponse() {
		return strRes;
	}
	
	public String getErrorMessage() {
		return strErrorMessage;
	}
	
	public String getForgotPassMessage() {
		return strSuccessMessage;
	}
	
	/**
	 * Empty unless a share list contained filehref elements.
	 */
	public String getShareLink() {
		return strLinkBuffer.toString();
	}
}
