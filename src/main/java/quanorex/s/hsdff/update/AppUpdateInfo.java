package quanorex.s.hsdff.update;

import com.melvilix.djtj.AppDownLoad;

/**
 * An app update as AppUpdateListener receives it: the fields AppDownLoad parses.
 */
public class AppUpdateInfo extends AppDownLoad {
}
