/*
 * Holds the module's shared singletons in public static fields that are created when the class is
 * first loaded. The page generator comes from the theme provider; when the provider returns null,
 * a default generator is used and a message goes to standard error.
 */
package com.galmevo.lnkg;

import com.galmevo.lnkg.api.LnkgApiFactory;
import com.galmevo.lnkg.api.LnkgPageGenerator;
import com.galmevo.lnkg.theme.LnkgThemeProvider;
import com.galmevo.lnkg.ui.scene.tools.SceneDataManager;

public class LnkgShareData {

    public static LnkgFileManager sFileManager = LnkgFileManager.getInstance();
    public static LnkgMemCache sLnkgMemCache = LnkgMemCache.getInstance();
    public static LnkgApiFactory sLnkgApiFactory = new LnkgApiFactory();
    public static SceneDataManager sSceneManager = SceneDataManager.getManager();
    public static LnkgPageGenerator sLnkgPageGenerator;

    static {
        sLnkgPageGenerator = LnkgThemeProvider.getProvider().getLnkgPageGenerator();
        if (sLnkgPageGenerator == null) {
            sLnkgPageGenerator = DefaultLnkgPageGenerator.newInstance();
            System.err.println("init linkage page generator by theme failed.");
        }
    }
}
