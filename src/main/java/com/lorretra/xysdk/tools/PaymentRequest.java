/*
 * Holds one payment order and builds the two request bodies the server accepts. A PaymentRequest
 * object is serialized by Gson field by field, so the field names become the JSON keys.
 * initXYPaymentRequest instead builds a signed JSON map from the base parameters.
 * initPaymentRequest fills an order from a PaymentInfo plus global values in SdkConfig such as the
 * user name and channels.
 */
package com.lorretra.xysdk.tools;

import com.google.gson.Gson;
import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;

import java.util.TreeMap;

/**
 * javabean
 */
public class PaymentRequest {

    String password;

    String sign;

    String paytype;

    String subject;

    /**
     * amount and balance are ints, so Gson writes them as JSON numbers, whereas
     * initXYPaymentRequest sends them as strings.
     */
    int amount;

    String username;

    String body;

    String appid;

    String channel;

    String hostchannel;

    String custom;

    int balance;

    String roleid;

    String rolelevel;

    String rolename;

    String serverid;

    String servername;

    String viplevel;

    String extorderno;

    /**
     * initPaymentRequest always passes 556 here.
     */
    int clientversion;

    /**
     * Set only by the second constructor. When it is null, Gson's default settings leave the key
     * out of the JSON.
     */
    String discountid;

    /**
     * Copies each argument into the field of the same name and leaves discountid null.
     */
    public PaymentRequest(String paytype,String subject, int amount, String username, String body,
                          String appid, String channel, String hostchannel, String custom, int balance,
                          String roleid, String rolelevel, String rolename, String serverid, String servername,
                          String viplevel, String extorderno, int clientversion) {
        this.paytype = paytype;
        this.subject = subject;
        this.amount = amount;
        this.username = username;
        this.body = body;
        this.appid = appid;
        this.channel = channel;
        this.hostchannel = hostchannel;
        this.custom = custom;
        this.balance = balance;
        this.roleid = roleid;
        this.rolelevel = rolelevel;
        this.rolename = rolename;
        this.serverid = serverid;
        this.servername = servername;
        this.viplevel = viplevel;
        this.extorderno = extorderno;
        this.clientversion = clientversion;
    }

    public PaymentRequest(String paytype,String subject, int amount, String username, String body, String appid,
                          String channel, String hostchannel, String custom, int balance, String roleid,
                          String rolelevel, String rolename, String serverid, String servername, String viplevel,
                          String extorderno, int clientversion,String discountid) {
        // Delegates to the full constructor first and then adds the discount id.
        this(paytype, subject, amount, username, body, appid,
                channel, hostchannel, custom, balance, roleid, rolelevel,
                rolename, serverid, servername, viplevel, extorderno,
                clientversion);

        this.discountid = discountid;
    }

    public static PaymentRequest initPaymentRequest(String paymentChannel, PaymentInfo paymentInfo, String appid,
                                                    String discount) {
        // Argument order must match the constructor exactly, because most parameters are Strings
        // and a swapped pair would still compile. The channel goes into paytype, getTradeno into
        // extorderno and SdkConfig.lorretraChannel into hostchannel. A null paymentInfo throws
        // NullPointerException at the first getter.
        return new PaymentRequest(paymentChannel, paymentInfo.getProductName(), // 商品名称
                paymentInfo.getAmount(), // 商品价格
                SdkConfig.userName, // 用户名
                paymentInfo.getProductBody(), // 商品描述
                appid, SdkConfig.channel, SdkConfig.lorretraChannel, paymentInfo.getCustomInfo(),
                paymentInfo.getBalance(), paymentInfo.getRoleId(), paymentInfo.getRoleLevel(), paymentInfo.getRoleName(),
                paymentInfo.getServerId(), paymentInfo.getServerName(), paymentInfo.getVipLevel(),
                paymentInfo.getTradeno(), 556, discount);
    }

    public static String initXYPaymentRequest(PaymentInfo paymentInfo) {
        // 初始化参数
        TreeMap<String, String> map = ApiClient.getBaseMap();
        // The order fields are added on top of ApiClient's base entries, and a key with the same
        // name would overwrite a base value.
        map.put("paytype", "xypay");
        map.put("amount", String.valueOf(paymentInfo.getAmount()));
        map.put("balance", String.valueOf(paymentInfo.getBalance()));
        map.put("body", paymentInfo.getProductBody());
        map.put("custom", paymentInfo.getCustomInfo());
        map.put("extorderno", paymentInfo.getTradeno());
        map.put("roleid", paymentInfo.getRoleId());
        map.put("rolelevel", paymentInfo.getRoleLevel());
        map.put("rolename", paymentInfo.getRoleName());
        map.put("serverid", paymentInfo.getServerId());
        map.put("servername", paymentInfo.getServerName());
        map.put("subject", paymentInfo.getProductName());
        map.put("viplevel", paymentInfo.getVipLevel());
        // The signature is computed from the map before "sign" itself is added, so it covers every
        // other entry. Any field put after this line would be sent without being part of the
        // signature.
        map.put("sign", SignUtils.getSign2(map, SdkConfig.gameParamInfo.getAppsecret()));
        Gson gson = new Gson();
        String message = gson.toJson(map);
        return message;
    }

}
