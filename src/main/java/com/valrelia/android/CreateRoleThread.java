/*
 * Sends the role-creation report from a thread of its own. reportCreateRole only queues the task
 * on PayReporter's shared single-thread executor, and building the PayReporter also queues any
 * reports cached from earlier failures.
 */
package com.valrelia.android;

import com.valrelia.android.api.PayReporter;

/**
 * Reports the role creation; the report marks itself sent ("collectApi_create_role"), so
 * ValreLia.createRole starts this only once per install.
 */
class CreateRoleThread extends Thread {
    final ValreLia sdk;
    final String roleId;
    CreateRoleThread(ValreLia sdk, String serverId, String roleId) {super(); this.sdk = sdk; this.roleId = roleId;}
    @Override
    public void run() {
        new PayReporter(sdk.context).reportCreateRole(roleId);
    }
}
