/* Stand-in for the gateway's com.mks.gateway.mapper.bridge.MappingItem: the item being mapped, handed on to
 * the transformer; the stand-in transformer needs nothing from it. */
package com.mks.gateway.mapper.bridge;

public class MappingItem {
}
