package com.prilerix.hxpczd.bean;

/**
 * followUpDetails 对象：与 FollowUpInfo 同一结构（WriteFollowUpActivity 只读 repeatTime、timeUnit）
 */
public class FollowUpDetailsBean extends FollowUpInfo {
}
