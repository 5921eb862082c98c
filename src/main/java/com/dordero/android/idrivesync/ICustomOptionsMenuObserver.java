package com.dordero.android.idrivesync;

/**
 * Receives the choices made in view.CustomMenu: the edit button and the five entries of its
 * "more" list.
 */
public interface ICustomOptionsMenuObserver {

	void customSearchOptionSelected();

	void customSortOptionSelected();

	void customSsettingsOptionSelected();

	void customHelpOptionSelected();

	void customOfflineOptionSelected();

	void customEditOptionSelected();
}
