/*
 * Holds a boolean flag, a byte array and two small counts, with no behavior of its own.
 */
package RalreTec.ai;

class HitData {
	protected boolean fAll;
	protected byte[] anIntermediate;
	protected byte nFaces;
	protected byte nPips;
	
	public HitData(boolean fAll, byte[] anIntermediate, int nFaces, int nPips){
		this.fAll = fAll;
		this.anIntermediate = anIntermediate;
		// The int arguments are cast to byte, so values outside -128 to 127 wrap around.
		this.nFaces = (byte)nFaces;
		this.nPips = (byte) nPips;
	}
}
