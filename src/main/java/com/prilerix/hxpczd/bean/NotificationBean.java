/*
 * Declares an empty class with no fields, methods or Serializable marker.
 */
package com.prilerix.hxpczd.bean;

public class NotificationBean {
}
