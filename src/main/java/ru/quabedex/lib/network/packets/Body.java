/*
 * Abstract packet body: get_length gives the byte count that build_data writes. Note that
 * build_data takes the offset before the array.
 */
package ru.quabedex.lib.network.packets;

public abstract class Body {
  public abstract int get_length();
  public abstract void build_data(int l_offset, byte[] l_raw_data);
  
  @Override
  public String toString() { return getClass().getSimpleName(); }
}
