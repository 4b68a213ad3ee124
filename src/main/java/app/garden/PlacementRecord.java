package app.garden;

/** The preferences kept in Prefs.dat (savePrefs and loadPrefs). */
public class PlacementRecord {
	int language;
	int launchCount;
	short primaryFlag;
	short secondaryFlag;
	int level;
}
