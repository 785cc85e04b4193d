/*
 * Declares an empty public class with no fields or methods.
 */
package com.netease.pangu.tysite.role.model;

public class EventMainRole {
}
