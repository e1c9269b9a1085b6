/*
 * Declares an empty class with no fields or methods.
 */
package com.zalrefen.framework.action;

public class ActionRequest {

}
