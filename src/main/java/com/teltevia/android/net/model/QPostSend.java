/*
 * Result of sending a post, carrying only the inherited e code.
 */
package com.teltevia.android.net.model;

public class QPostSend extends QBaseResult {
}
