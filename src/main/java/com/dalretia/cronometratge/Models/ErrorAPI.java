/*
 * Empty type with no fields, constructors or methods declared.
 */
package com.dalretia.cronometratge.Models;

public class ErrorAPI {
}
