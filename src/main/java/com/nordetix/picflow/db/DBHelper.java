/*
 * Declares an empty class with no fields or methods.
 */
package com.nordetix.picflow.db;

public class DBHelper {
}
