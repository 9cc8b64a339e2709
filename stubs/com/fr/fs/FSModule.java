package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.fs.control.UserControl;
import com.fr.general.ModuleContext;
import com.fr.mobile.service.FSMobileLoginAction;
import com.fr.mobile.service.FSMobileQRCodeAction;
import com.fr.module.TopModule;
import com.fr.privilege.Authentication;
import com.fr.report.module.EngineModule;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the reporting platform's module, a sign-in service that is not rebuilt here. As
 * the platform does, it starts the report engine, hands in its user directory as the marked
 * object "UserControl" and passes the commands of its mobile op "fs_mobile" (login, qrcode) to
 * FSMobileLoginAction and FSMobileQRCodeAction. The users are those of the settings file
 * resources/users.properties: {@code user.NAME=PASSWORD,ID[,mobile]} ("mobile": the user may use
 * the mobile module) and {@code home=ADDRESS}, the page a signed-in user gets first.
 */
public class FSModule extends TopModule {

    /** The settings file of the users, under the environment's resources. */
    public static final String USERS_FILE = "users.properties";

    /** The mobile module's id in the user directory. */
    private static final long MOBILE_MODULE = 17L;

    public void start() {
        ModuleContext.startModule(EngineModule.class.getName());
        StableFactory.registerMarkedObject(UserControl.MARK, new FileUserControl(readUsers()));
        ReportDispatcher.registerGroupService(new Service[]{new MobileService()});
    }

    public String getInterNationalName() {
        return "Platform (stand-in)";
    }

    public String[] getLocaleFile() {
        return new String[0];
    }

    private static Properties readUsers() {
        Properties users = new Properties();
        try (InputStream in = FRContext.getCurrentEnv().readResource(USERS_FILE)) {
            users.load(in);
        } catch (Exception e) {
            FRContext.getLogger().error("Cannot read the users of " + USERS_FILE + ": " + e.getMessage());
        }
        return users;
    }

    /**
     * The user directory of the settings file.
     */
    static final class FileUserControl implements UserControl {

        private final Map<String, String[]> users = new HashMap<String, String[]>();
        private final String home;

        FileUserControl(Properties settings) {
            for (String key : settings.stringPropertyNames()) {
                if (key.startsWith("user.")) {
                    users.put(key.substring("user.".length()), settings.getProperty(key).split("\\s*,\\s*"));
                }
            }
            home = settings.getProperty("home", "");
        }

        public Authentication authenticate(String username, String password) {
            String[] user = users.get(username);
            if (user == null || user.length < 2 || !user[0].equals(password)) {
                return null;
            }
            return new Authentication(username, Long.parseLong(user[1]), false);
        }

        public boolean hasModulePrivilege(long userId, long moduleId) {
            for (String[] user : users.values()) {
                if (user.length > 2 && user[1].equals(String.valueOf(userId))) {
                    return moduleId == MOBILE_MODULE && "mobile".equals(user[2]);
                }
            }
            return false;
        }

        public String getHomePageURL(long userId, boolean mobile, String checkTimestamp) {
            return home;
        }
    }

    /**
     * The platform's mobile op: its commands go to the mobile actions.
     */
    static final class MobileService implements Service {

        public String actionOP() {
            return "fs_mobile";
        }

        public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
            WebActionsDispatcher.dealForActionCMD(req, res, sessionID,
                    new ActionCMD[]{new FSMobileLoginAction(), new FSMobileQRCodeAction()});
        }
    }
}
