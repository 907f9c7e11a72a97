/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.dordeto.CheckmarkLite.Builder.Command;

public class ChecklistGroupNodeData 
{
}
