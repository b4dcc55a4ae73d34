package cn.garvevel.phone.base;

import cn.garvevel.phone.form.MemberInfo;

// Holds the current member info, shared between pages
public class MemberSession {
    /**
     * Null means no member is loaded; hasMemberInfo checks for that.
     */
    private static MemberInfo memberInfo = null;

    public void clear() {
        memberInfo = null;
    }

    public boolean hasMemberInfo() {
        return memberInfo != null;
    }

    public MemberInfo getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(MemberInfo sessionMemberInfo) {
        memberInfo = sessionMemberInfo;
    }
}
