/*
 * On each alarm broadcast, restarts the heartbeat service and sends an IM ping.
 */
package com.gartavan.aiyou.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirabex.voicegames.voip.ImSession;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		// 检查心跳服务
		Intent intend = new Intent(context, AbaoYuaiService.class);
		// startService on an already running service just redelivers the start intent.
		context.startService(intend);
		System.out.println("------------ receive alarm , ping ---------");
		ImSession.GetInstance().Ping();
		
	}
}
