package session;

import cn.garvevel.phone.app.BaseApplication;
import cn.garvevel.phone.form.MemberInfo;

/**
 * The signed-in member and their settings: the MemberInfo that the login stored in
 * BaseApplication's session (null before login and after logout).
 */
public class UserSession {

    public static MemberInfo getInstance() {
        return BaseApplication.getInstance().session.getMemberInfo();
    }
}
