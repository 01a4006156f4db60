package com.google.pinky.utilities;

/**
 * Thrown when the ServiceApi is started before a ServiceHandler was set.
 */
public final class NoServiceHandlerSetException extends ServerStartException {
}
