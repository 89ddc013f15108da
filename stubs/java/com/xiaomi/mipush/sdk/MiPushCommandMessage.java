// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.MiPushCommandMessage: the result of a command (the registration).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike MiPush's class, this stub has no getters; toString shows the fields.
 */
public class MiPushCommandMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String command;
	private final ArrayList<String> commandArguments;

	MiPushCommandMessage(String command, List<String> commandArguments) {
		this.command = command;
		this.commandArguments = new ArrayList<String>(commandArguments);
	}

	@Override
	public String toString() {
		return "MiPushCommandMessage{command=" + command + ", args=" + commandArguments + "}";
	}
}
