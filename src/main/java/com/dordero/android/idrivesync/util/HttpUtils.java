package com.dordero.android.idrivesync.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.DnsResolver;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.conn.SystemDefaultDnsResolver;
import org.apache.http.protocol.HttpContext;

/**
 * Makes the HTTP clients the app's server calls use. HTTPS goes through the JVM's default
 * SSLContext, so the certificate is trusted through javax.net.ssl.trustStore, and the host name is
 * checked against it. Host names resolve to the address named by the system property
 * idrivesync.hosts.address when it is set, and through the system resolver otherwise.
 * httpclient's SSLConnectionSocketFactory is not used: under Robolectric, android-all's older
 * org.apache.http.conn.ssl classes stand in place of the ones it needs.
 */
public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 60000;

	public static HttpClient getNewHttpsClient() {
		return getNewHttpsClient(DEFAULT_TIMEOUT);
	}

	public static HttpClient getNewHttpsClient(int timeoutMs) {
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", new TlsSocketFactory())
				.build();
		final String address = System.getProperty("idrivesync.hosts.address");
		DnsResolver dns = SystemDefaultDnsResolver.INSTANCE;
		if (address != null && address.length() > 0) {
			dns = new DnsResolver() {
				public InetAddress[] resolve(String host) throws java.net.UnknownHostException {
					return new InetAddress[] { InetAddress.getByName(address) };
				}
			};
		}
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(timeoutMs)
				.setConnectionRequestTimeout(timeoutMs)
				.setSocketTimeout(timeoutMs)
				.build();
		return HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(registry, null, null, dns))
				.setDefaultRequestConfig(config)
				.build();
	}

	/** TLS over the default SSLContext, with the host name checked during the handshake. */
	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {

		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			Socket sock = socket != null ? socket : createSocket(context);
			if (localAddress != null)
				sock.bind(localAddress);
			sock.connect(remoteAddress, connectTimeout);
			return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
		}

		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			SSLSocket ssl = (SSLSocket) ((javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault())
					.createSocket(socket, target, port, true);
			SSLParameters params = ssl.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			ssl.startHandshake();
			return ssl;
		}
	}
}
