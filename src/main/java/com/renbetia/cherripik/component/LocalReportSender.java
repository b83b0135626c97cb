/*
 * Declares an empty class with no fields or methods.
 */
package com.renbetia.cherripik.component;

public class LocalReportSender {
}
