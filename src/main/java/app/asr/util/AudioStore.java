/*
 * Keeps one recognition session's audio in memory twice: raw PCM chunks in PcmStore and
 * length-prefixed Opus packets in OpusStore. The constructor publishes itself through the static
 * instance field, so the most recently built store is the one other code reaches. encode splits
 * PCM into 640-byte frames, encodes each one, prefixes it with a two-byte little-endian length,
 * stores it and hands it to the host's result type as it goes. OpusReader replays the stored
 * packets as an InputStream. release frees the encoder and drops both stores, so any later use of
 * pcmStore or opusStore through this object throws NullPointerException.
 */
package app.asr.util;

import app.arbitrator.VoiceSource;
import app.asr.callback.ServiceHost;
import cn.yunzhisheng.lorsano.sdk.OpusEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class AudioStore {

    /**
     * Overwritten by every constructor call, and release does not clear it.
     */
    public static AudioStore instance;
    public  PcmStore  pcmStore;
    public  OpusStore opusStore;

    static final String TAG = "Store";

    public AudioStore() {
        AudioStore.instance = this;
        this.pcmStore = new PcmStore();
        this.opusStore = new OpusStore();
    }

    /**
     * Works only once: a second call throws NullPointerException because opusStore is already
     * null.
     */
    public void release() {
        opusStore.encoder.release();
        opusStore.encoder = null;
        pcmStore.chunks = null;
        opusStore.packets = null;
        pcmStore = null;
        opusStore = null;

    }

    public static class PcmStore {
        LinkedList<byte[]> chunks = new LinkedList<byte[]>();

        public void addPcm(byte[] data) {
            // The length is read for the log line first, so null data throws before anything is
            // stored.
            BufferedLogger.instance.info(TAG, "store " + data.length  + "pcm");
            this.chunks.add(data);
        }

        public int getTotalSize() {
            // An estimate rather than the sum of chunk lengths: it assumes each chunk holds
            // exactly VoiceSource.bufferSize bytes, and cleared or taken chunks still count.
            return chunks.size() * VoiceSource.bufferSize;
        }

        public void clearChunk(int index) {
            // Puts an empty array in the slot instead of removing it, so the indices of later
            // chunks stay the same.
            chunks.set(index, new byte[0]);
        }

        /**
         * For offline the slot is set to null after reading, so taking the same index again
         * returns null; the other store types leave the chunk in place.
         */
        public byte[] takeChunk(int index, StoreType sourceType) {

            byte[] ret = chunks.get(index);
            if (sourceType.equals(StoreType.offline)) {
                chunks.set(index, null);
            }
            return ret;
        }

        public int getChunkCount() {
            return chunks.size();
        }
    }


    public static class OpusStore {

        public LinkedList<byte[]> packets = new LinkedList<byte[]>();

        /**
         * Shared by every encode call on this store until release() releases it.
         */
        OpusEncoder encoder = new OpusEncoder();

        /**
         * Running sum of stored packet lengths, the two header bytes included.
         */
        int totalBytes = 0;

        public int getTotalBytes() {
            return totalBytes;
        }

        /**
         * The loop copies whole 640-byte frames, so pcm length should be a multiple of 640: 1280
         * bytes gives two packets, while a trailing partial frame makes arraycopy throw after the
         * earlier packets were already stored and delivered. The 1024-byte buffer receives each
         * encoded frame.
         */
        public void encode(byte[] pcm, ServiceHost host) {
            byte[] buffer = new byte[1024];
            byte[] data = new byte[640];
            int count = 0;
            for (int i = 0; i < pcm.length; i += data.length) {
                System.arraycopy(pcm, i, data, 0, data.length);
                int opusLength = encoder.encode(data, buffer);
                int pos = 0;
                // two-byte little-endian length header followed by the opus frame
                byte[] newPacket = new byte[opusLength + 2];

                //pos 0
                if (newPacket.length > 0) {
                    // Low byte of the length first; for example opusLength 300 (0x012C) gives
                    // header bytes 0x2C then 0x01.
                    newPacket[pos] = (byte) (opusLength  & 0xff);
                }
                pos++  ;

                //pos 1
                if ( newPacket.length > 1 ) {
                    newPacket[pos] = (byte) ((opusLength & 0xff00) >> 8);
                }
                pos++;

                // The encoded frame follows the header at offset 2.
                System.arraycopy(buffer, 0, newPacket, pos, opusLength);
                count +=  newPacket.length;
                packets.add(newPacket);
                // Each packet reaches the host as soon as it is built, before later frames are
                // encoded.
                host.getResultType().onOpusData( host, newPacket, 0, newPacket.length);
                totalBytes += newPacket.length;
            }

            BufferedLogger.instance.info(TAG, "store " + count + " opus");
        }

        /**
         * Walks the packets in order, with position as the packet index and packetOffset as the
         * byte within it; the length headers are part of the stream. As an inner class it reads
         * the enclosing store's live list, so packets added after creation are also read.
         */
        class OpusReader extends InputStream {

            private StoreType source;

            public OpusReader(StoreType source) {
                this.source = source;
            }

            int position = 0 ;

            int packetOffset = 0;

            public int available()  throws IOException{
                int count = 0;
                for (int i = position; i < getPacketCount(); i ++) {
                    count += getPacket(i, source).length;
                }
                // Bytes of all packets from the current one onward, minus the part of the current
                // packet already consumed.
                return count - packetOffset;

            }

            public int read() throws IOException {
                if (position >= getPacketCount()) {
                    return -1;
                }
                byte[] packet = getPacket(position, source);
                // Masking with 0xff turns the signed byte into 0..255, so -1 stays reserved for
                // end of stream.
                int value = packet[packetOffset] & 0xff;
                // Moves to the next packet once the last byte of the current one has been
                // returned.
                if (++packetOffset >= packet.length) {
                    packetOffset = 0;
                    position++;
                }
                return value;
            }

            /**
             * Copies only whole packets (or the rest of one begun by read()), so a buffer smaller than the next packet returns 0
             * instead of part of it.
             */
            public int read(byte[] buffer, int offset, int byteCount) {

                // Returns 0 rather than -1 once every packet is read. Example: packets of 10 and
                // 20 bytes with byteCount 25 copies the first packet and returns 10, leaving the
                // second for a later call.
                int written = 0;
                while (this.position < getPacketCount()){
                    byte[] packet = getPacket(this.position, source);
                    int remaining = packet.length - packetOffset;
                    if (byteCount < remaining) {
                        break;
                    }
                    System.arraycopy(packet, packetOffset, buffer, offset, remaining);
                    offset +=remaining;
                    byteCount -= remaining;
                    written += remaining;
                    packetOffset = 0;
                    this.position++;
                }
                return written;
            }

            public void close() throws IOException {

            }
        }

        /**
         * The type argument is ignored; unlike takeChunk, nothing is cleared.
         */
        public byte[] getPacket(int index, StoreType type) {

            return packets.get(index);
        }

        public int getPacketCount() {
            return packets.size();
        }
    }

    /**
     * Of these, only offline changes behaviour in the code shown, in takeChunk.
     */
    public enum StoreType {
        onlinePriv,
        onlineHttp,
        offline
    }
}
