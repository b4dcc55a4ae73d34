// Stand-in for the Opus encoder of the Unisound speech SDK (native, not served). It does not
// compress: each PCM frame goes on unchanged as its packet, and the scoring server stand-in reads
// the packets back as PCM.
package cn.yunzhisheng.lorsano.sdk;

public class OpusEncoder {

    /** Writes the packet for one PCM frame into out and returns its length. */
    public int encode(byte[] pcm, byte[] out) {
        System.arraycopy(pcm, 0, out, 0, pcm.length);
        return pcm.length;
    }

    public void release() {
    }
}
