// Stand-in for Minecraft 1.20.1.
package com.mojang.blaze3d.vertex;

import static com.mojang.blaze3d.vertex.VertexFormat.Element.*;

public class DefaultVertexFormat {
	public static final VertexFormat f_85815_ = new VertexFormat(POSITION, COLOR), f_85818_ = new VertexFormat(POSITION, COLOR, UV0),
			NEW_ENTITY = new VertexFormat(POSITION, COLOR, UV0, UV1, UV2, NORMAL, PADDING);
}
