/*
 * Entry point for statistics. Each report method builds the matching StatRequest subclass and
 * hands it to submit, which runs its send on a shared cached thread pool, off the caller's thread.
 * Most methods use SdkCore.getContext(); reportGameEvent and reportGameCenter take the Context
 * from the caller. Nothing is returned or retried, and results reach only the log.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import com.zaltatro.game.sdk.core.SdkCore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatReporter {
	/**
	 * A cached pool reuses idle threads and starts a new one when none is free, so bursts of
	 * reports run at once rather than queueing.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();
	
	/**
	 * Called once from SdkCore.init; reports the start.
	 */
	public static void init() {
		reportFirstStart();
	}
	
	/**
	 * A null task is ignored. An exception from execute, such as a rejection, is printed and that
	 * report is dropped. Exceptions inside send happen on the pool thread and are not seen here.
	 */
	public static void submit(final StatRequest task){
		if(task!=null){
			try{
				executor.execute(new Runnable() {
					@Override
					public void run() {
						task.send();
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public static void reportStat(int statid){
		// The context is fetched now on the caller's thread, while the request's parameters are
		// filled later in send.
		StatIdRequest task = new StatIdRequest(SdkCore.getContext(), statid);
		submit(task);
	}
	
	public static void reportFirstStart(){
		StatFirstStartRequest task = new StatFirstStartRequest(SdkCore.getContext());
		submit(task);
	}
	
	public static void reportRole(String rolename,int rolelevel,int statid){
		RoleStatRequest task = new RoleStatRequest(SdkCore.getContext(), rolename,rolelevel, statid);
		submit(task);
	}
	
	/**
	 * The caller's context, not SdkCore's, drives the device lookups in
	 * GameCenterEventRequest.fillParams.
	 */
	public static void reportGameEvent(Context context, String gameid, String positionid,
			int itemid, String statvalue, int errorcode, String errorlog,String mid,
			String uuid,String kugouid,String kugoutoken,long clientAppid,String statparams){
		GameCenterEventRequest task = new GameCenterEventRequest(context, gameid, positionid, itemid, statvalue, errorcode, errorlog,mid,uuid,kugouid,kugoutoken,clientAppid,statparams);
		submit(task);
	}
	
	public static void reportGameCenter(Context context){
		GameCenterRequest task = new GameCenterRequest(context);
		submit(task);
	}
	
	public static void reportType(int statid,int optype){
		StatTypeRequest task = new StatTypeRequest(SdkCore.getContext(), statid, optype);
		submit(task);
	}
	
	public static void reportCrash(String crashLog,int optype){
		CrashLogRequest task = new CrashLogRequest(SdkCore.getContext(), crashLog, optype);
		submit(task);
	}
	
	public static void reportAd(int statid,int optype,int adid){
		StatAdRequest task = new StatAdRequest(SdkCore.getContext(), statid, optype, adid);
		submit(task);
	}
	
	public static void reportMessage(int statid,int msgid){
		StatMessageRequest task = new StatMessageRequest(SdkCore.getContext(), statid, msgid);
		submit(task);
	}
	
	public static void reportOptype(int optype){
		StatOptypeRequest task = new StatOptypeRequest(SdkCore.getContext(), optype);
		submit(task);
	}
	
	public static void reportPayType(int statid,int optype,int paytype){
		StatPayTypeRequest task = new StatPayTypeRequest(SdkCore.getContext(),statid, optype, paytype);
		submit(task);
	}
	
	public static void reportPayment(int optype,int paytype,int paymoney){
		StatPaymentRequest task = new StatPaymentRequest(SdkCore.getContext(),optype, paytype, paymoney);
		submit(task);
	}
	public static void reportOrder(int optype,int paytype,int paymoney,String orderid){
		StatOrderRequest task = new StatOrderRequest(SdkCore.getContext(),optype, paytype, paymoney, orderid);
		submit(task);
	}
	public static void reportPayError(int statid,int optype,int paytype,int paymoney,String orderid,String errorlog){
		StatPayErrorRequest task = new StatPayErrorRequest(SdkCore.getContext(), statid, optype, paytype, paymoney, orderid, errorlog);
		submit(task);
	}

}
