// Stand-in for Minecraft 1.20.1.
package net.minecraft.nbt;

import java.util.*;

public class CompoundTag implements Tag {
	private final Map<String, Object> map = new LinkedHashMap<>();
	private Number num(String k) { return map.get(k) instanceof Number n ? n : 0; }
	public boolean contains(String k) { return map.containsKey(k); }
	public Tag put(String k, Tag v) { map.put(k, v); return v; }
	public void putInt(String k, int v) { map.put(k, v); }
	public void putLong(String k, long v) { map.put(k, v); }
	public void putFloat(String k, float v) { map.put(k, v); }
	public void putDouble(String k, double v) { map.put(k, v); }
	public void putBoolean(String k, boolean v) { map.put(k, (byte) (v ? 1 : 0)); }
	public void putUUID(String k, UUID v) { map.put(k, v); }
	public int getInt(String k) { return num(k).intValue(); }
	public long getLong(String k) { return num(k).longValue(); }
	public float getFloat(String k) { return num(k).floatValue(); }
	public double getDouble(String k) { return num(k).doubleValue(); }
	public boolean getBoolean(String k) { return num(k).byteValue() != 0; }
	public boolean hasUUID(String k) { return map.get(k) instanceof UUID; }
	public UUID getUUID(String k) { return (UUID) map.get(k); }
	/**
	 * The type argument is ignored here, while Minecraft returns an empty list when the stored
	 * list holds another element type.
	 */
	public ListTag getList(String k, int type) { return map.get(k) instanceof ListTag l ? l : new ListTag(); }
	public ListTag m_128437_(String k, int type) { return getList(k, type); }
	public long m_128454_(String k) { return getLong(k); }
	public double m_128459_(String k) { return getDouble(k); }
	@Override public CompoundTag copy() {
		CompoundTag c = new CompoundTag();
		map.forEach((k, v) -> c.map.put(k, v instanceof Tag t ? t.copy() : v));
		return c;
	}
	@Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.map.equals(map); }
	@Override public int hashCode() { return map.hashCode(); }
}
