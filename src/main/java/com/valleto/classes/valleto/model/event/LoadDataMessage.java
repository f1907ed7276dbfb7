/*
 * Carries no data, so its type alone is the message.
 */
package com.valleto.classes.valleto.model.event;

public class LoadDataMessage {
}
