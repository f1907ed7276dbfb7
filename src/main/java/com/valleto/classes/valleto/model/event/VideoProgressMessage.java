/*
 * Declares no fields or methods, so only the type itself distinguishes an instance.
 */
package com.valleto.classes.valleto.model.event;

public class VideoProgressMessage {
}
