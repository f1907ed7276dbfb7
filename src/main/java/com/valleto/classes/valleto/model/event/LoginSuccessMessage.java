/*
 * Declares no fields or methods, so an instance carries nothing beyond its type.
 */
package com.valleto.classes.valleto.model.event;

public class LoginSuccessMessage {
}
