/*
 * Replacement for osmbonuspack's RoadNode, written for this project's calls: one step of a Road,
 * with its instruction text.
 */
package org.osmdroid.bonuspack.routing;

public class RoadNode
{
	public String mInstructions;

	RoadNode(String instructions) { mInstructions = instructions; }
}
