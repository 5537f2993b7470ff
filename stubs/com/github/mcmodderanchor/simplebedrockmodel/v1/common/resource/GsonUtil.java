// Stand-in for the bedrock model library.
package com.github.mcmodderanchor.simplebedrockmodel.v1.common.resource;

public final class GsonUtil {
	public static final com.google.gson.Gson CLIENT_GSON = new com.google.gson.Gson();
}
