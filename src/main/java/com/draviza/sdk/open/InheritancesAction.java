/*
 * Action flag strings that select an account-inheritance operation: creating the inheritance
 * account, creating a code, or querying the inheritance status.
 */
package com.draviza.sdk.open;

/**
 * 继承动作标志值
 */

public class InheritancesAction {

    public static final String ACTION_INHERITANCES_ACCOUNT = "action_inheritance_create"; // 创建继承账号
    public static final String ACTION_CREATE_INHERITANCES_CODE = "action_create_inheritance_code";   // 创建继承码
    public static final String ACTION_OBTAIN_INHERITANCES_STATUS = "action_obtain_inheritance_status";  // 查询继承状态
}
