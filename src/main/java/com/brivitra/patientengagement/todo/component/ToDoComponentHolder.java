/*
 * Declares an empty final class with no fields, constructors or methods of its own.
 */
package com.brivitra.patientengagement.todo.component;

public final class ToDoComponentHolder {
}
