/*
 * Checks for, registers with and sends an authorization request to the classes under
 * com.tencent.mm.opensdk entirely through reflection, so the app needs that library only at run
 * time. Each reflective method builds its own API object through WXAPIFactory.createWXAPI and
 * calls one IWXAPI method on it. No state is kept between calls. Any failure, including the
 * library being absent, is caught and reported as false.
 */
package com.garrora.user.fusion.util;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WeChatLoginUtils {

    /**
     * Builds an explicit intent for the activity named <package>.wxapi.WXEntryActivity in this
     * app. For example, package a.b gives a.b.wxapi.WXEntryActivity. Returns true only if the
     * package manager resolves that intent, meaning the app declares that activity.
     */
    public static boolean wechatLoginCallBackAvailable(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    public static boolean isWXAppInstalled(Context context) {
        // 无sdk 利用反射方式获取是否有微信安装
        try {
            //获取WXAPIFactory class
            Class<?> WXAPIFactory = Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            Method createWXAPI = WXAPIFactory.getDeclaredMethod("createWXAPI", Context.class, String.class);
            // The app id is null here, because only the install check is made on the result.
            Object objectIWXAPI = createWXAPI.invoke(createWXAPI, context, null);

            //获取IWXAPI class
            Class<?> iWXAPIClass = Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI");
            Method isWXAppInstalled = iWXAPIClass.getMethod("isWXAppInstalled");

            // If the reflective call returns null, unboxing it throws a NullPointerException,
            // which the catch below turns into false.
            Boolean isWxInstalledBoolean = (Boolean) isWXAppInstalled.invoke(objectIWXAPI);
            return isWxInstalledBoolean;

        } catch (Exception e) {
            //ignore
        }
        return false;
    }

    public static boolean registerApp(Context context, String appId) {
        // 无sdk 利用反射方式注册应用
        try {
            //获取WXAPIFactory class
            Class<?> WXAPIFactory = Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            Method createWXAPI = WXAPIFactory.getDeclaredMethod("createWXAPI", Context.class, String.class);
            //获取IWXAPI
            Object objectIWXAPI = createWXAPI.invoke(createWXAPI, context, appId);

            //获取IWXAPI的class
            Class<?> IWXAPIClazz = Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI");
            Method registerApp = IWXAPIClazz.getDeclaredMethod("registerApp", String.class);
            Boolean registerResult = (Boolean) registerApp.invoke(objectIWXAPI, appId);
            return registerResult;

        } catch (Exception e) {
            e.printStackTrace();
            //ignore
        }
        return false;
    }

    public static boolean getSendAuth(Context context, String wechatAppId, String scope, String state) {
        // 无sdk 利用反射方式发送授权请求
        try {
            Class<?> baseReqClass = Class.forName("com.tencent.mm.opensdk.modelbase.BaseReq");
            Object[] sendReqArgs = new Object[1];
            //获取 SendAuth.Req class
            Class<?> reqClass = Class.forName("com.tencent.mm.opensdk.modelmsg.SendAuth$Req");
            // newInstance needs an accessible no-argument constructor; without one the exception
            // is caught and false is returned.
            Object req = reqClass.newInstance();

            Field scopeField = reqClass.getDeclaredField("scope");
            scopeField.setAccessible(true);
            scopeField.set(req, scope);

            Field stateField = reqClass.getDeclaredField("state");
            stateField.setAccessible(true);
            stateField.set(req, state);


            sendReqArgs[0] = req;
            //获取WXAPIFactory class
            Class<?> WXAPIFactory = Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            Method createWXAPI = WXAPIFactory.getDeclaredMethod("createWXAPI", Context.class, String.class);
            //获取IWXAPI
            Object objectIWXAPI = createWXAPI.invoke(createWXAPI, context, wechatAppId);

            //获取IWXAPI的class
            Class<?> IWXAPIClazz = Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI");

            // The method is looked up by its BaseReq parameter type, so the SendAuth.Req instance
            // is accepted as a subclass of it.
            Method sendReq = IWXAPIClazz.getDeclaredMethod("sendReq", baseReqClass);
            // The Object[] is used as the varargs array itself, so req becomes the single argument
            // to sendReq.
            Boolean reqResult = (Boolean) sendReq.invoke(objectIWXAPI, sendReqArgs);
            return reqResult;

        } catch (Exception e) {
            e.printStackTrace();
            //ignore
        }
        return false;
    }
}
