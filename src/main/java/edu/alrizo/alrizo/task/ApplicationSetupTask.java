/*
 * Adds nothing to UpdateDeviceTask; its one constructor passes the context, username, device id
 * and access token straight through.
 */
package edu.alrizo.alrizo.task;

import android.content.Context;

public class ApplicationSetupTask extends UpdateDeviceTask
{
    public ApplicationSetupTask(Context context, String username, String deviceId, String accessToken)
    {
        super(context, username, deviceId, accessToken);
    }
}
