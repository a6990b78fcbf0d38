/*
 * No fields: getLevelInfo passes the reply JSON to AppState, and this bean only marks success.
 */
package com.lorretra.xysdk.bean;

public class LevelResultBean {
}
