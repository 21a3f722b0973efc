/*
 * Builds a statistics request from the base user info plus role fields taken from a Bundle, adding
 * a time and an amount for the pay action. When a ticket key is set, it signs the map, then sends
 * the request on a new thread through RoleStatisTask without waiting for the result.
 */
package cn.obvifen.sdk;

import android.content.Context;
import android.os.Bundle;

import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.common.utils.SignUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 角色相关数据统计
 */
public class RoleStatis {

	public static String AC_CREATE_ROLE = "create_role";// 创建角色
	public static String AC_ROLE_LEVEL_UP = "role_level_up";// 角色升级
	public static String AC_USER_PAY = "user_pay";// 充值
	
	public static String SEVER_ID = "severId";// 区服ID
	public static String SEVER_NAME = "severName";// 区服名称
	public static String ROLE_ID = "roleId";// 角色ID
	public static String ROLE_NAME = "roleName";// 角色名称
	public static String ROLE_LEVEL = "roleLevel";// 角色等级
	public static String PAY_COUNT = "count";// 充值金额

	private static Thread thread = null;

	/**
	 * 角色相关数据统计
	 * 
	 * @param context
	 * @param Params
	 * @param action 行为
	 * 
	 * */
	public static void sendStatis(Context context, Bundle Params, String action) {
			// 渠道号、游戏ID、用户名、用户等其他参数
			Map basePara = RequestParams.getInstance().buildUserInfoParams(
					context);
			// Keys here are the server's field names; only four are copied from the base
			// parameters.
			Map para = new HashMap();
			para.put("ac", action);
			para.put("game_id", basePara.get("game_id"));
			para.put("channel_id", basePara.get("channel_id"));
			para.put("userName", basePara.get("userName"));
			para.put("userId", basePara.get("userId"));
			// Params must be non-null; getString returns null for absent keys, so missing role
			// fields are stored as null values.
			para.put("severId", Params.getString(SEVER_ID));
			para.put("severName", Params.getString(SEVER_NAME));
			para.put("roleId", Params.getString(ROLE_ID));
			para.put("roleName", Params.getString(ROLE_NAME));
			para.put("roleLevel", Params.getString(ROLE_LEVEL));
			if(AC_USER_PAY.equals(action)){
				// Time is the current epoch milliseconds as a string, for example "1700000000000".
				para.put("time",System.currentTimeMillis()+"");
				para.put("count",Params.getString(PAY_COUNT));
			}
			
			// The signature is computed over the map before "ticket" is added, so it covers every
			// other entry.
			if (!(RequestParams.ticketKey == null || "".equals(RequestParams.ticketKey))) {
				para.put("ticket", SignUtils.sign(para, RequestParams.ticketKey));
			}

			thread = new Thread(new RoleStatisTask(para, context,action));
			thread.start();

	}
}
