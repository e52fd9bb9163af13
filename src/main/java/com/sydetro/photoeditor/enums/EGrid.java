/*
 * Ten int constants: KNoGrid is -1 and the rest run 0 to 8 without gaps.
 */
package com.sydetro.photoeditor.enums;

public class EGrid {
	public final static int 
			KNoGrid = -1,
			KRuleOfThirds = 0,
			KGoldenRatio = 1,
			KDiagonalLines = 2,
			KTriangles = 3,
			KTriangles2 = 4,
			KGoldenMean = 5,
			KGoldenMean2 = 6,
			KGridPattern = 7,
			KGridConstantPattern = 8;
}
