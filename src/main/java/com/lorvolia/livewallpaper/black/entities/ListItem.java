/*
 * Declares an empty entity class with no fields or methods.
 */
package com.lorvolia.livewallpaper.black.entities;

public class ListItem {
}
