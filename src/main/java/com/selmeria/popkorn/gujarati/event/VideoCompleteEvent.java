/*
 * An empty class with no fields or methods, so only its type carries meaning.
 */
package com.selmeria.popkorn.gujarati.event;

public class VideoCompleteEvent {
}
