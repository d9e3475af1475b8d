/*
 * Holds no members.
 */
package com.jp.kakisoft.ads;

public class Ads {
}
