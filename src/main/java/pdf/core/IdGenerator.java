/*
 * Produces a 32-digit lowercase hex string from the current millisecond clock. The constructor
 * spreads the clock's hex digits over sixteen 32-bit words, scrambles them with hashBlock, and
 * keeps the first four output words as uuid. The value depends only on the millisecond time and is
 * fixed once built; getUuid just returns it.
 */
package pdf.core;

class IdGenerator {
   private String uuid = null;

   public IdGenerator() {
      int[] block = new int[16];
      // Long.toHexString writes no leading zeros; for example, an 11-digit time gives a padding of
      // 117, so only the first two words end up nonzero.
      StringBuilder hex = new StringBuilder(Long.toHexString(System.currentTimeMillis()));
      int padding = 128 - hex.length();

      // pads the timestamp to 128 hex digits, read below as 16 words of 8 digits
      for(int i = 0; i < padding; ++i) {
         hex.append('0');
      }

      for(int offset = 0; offset < 128; offset += 8) {
         // Each 8-digit slice parses as a long of at most 0xffffffff; the int cast keeps the low
         // 32 bits, so slices from 80000000 upward become negative ints.
         block[offset / 8] = (int)Long.parseLong(hex.substring(offset, offset + 8), 16);
      }

      this.uuid = this.toHexString(this.hashBlock(block));
   }

   private int rotateLeft(int value, int bits) {
      // The 32 - bits subtraction is evaluated before >>>, and the unsigned shift stops sign bits
      // from filling the low end, so a bits value from 1 to 31 gives a true rotation.
      return value << bits | value >>> 32 - bits;
   }

   private String toHexString(int[] words) {
      StringBuilder builder = new StringBuilder();

      for(int i = 0; i < words.length; ++i) {
         int word = words[i];
         // Nibbles are written from most significant to least; >> is an arithmetic shift, but & 15
         // discards the copied sign bits.
         builder.append("0123456789abcdef".charAt(word >> 28 & 15));
         builder.append("0123456789abcdef".charAt(word >> 24 & 15));
         builder.append("0123456789abcdef".charAt(word >> 20 & 15));
         builder.append("0123456789abcdef".charAt(word >> 16 & 15));
         builder.append("0123456789abcdef".charAt(word >> 12 & 15));
         builder.append("0123456789abcdef".charAt(word >> 8 & 15));
         builder.append("0123456789abcdef".charAt(word >> 4 & 15));
         builder.append("0123456789abcdef".charAt(word & 15));
      }

      // Sixteen words give 128 digits; only the first 32, which come from the first four words,
      // are kept.
      return builder.substring(0, 32);
   }

   // Salsa20 core: ten double rounds, then the input words are added back
   private int[] hashBlock(int[] input) {
      int[] output = new int[16];
      int[] state = new int[16];

      int i;
      for(i = 0; i < 16; ++i) {
         state[i] = input[i];
      }

      for(i = 20; i > 0; i -= 2) {
         // The first sixteen updates mix columns of the 4x4 word grid (0,4,8,12 and so on), and
         // the next sixteen mix rows (0,1,2,3 and so on); int addition wraps modulo 2^32.
         state[4] ^= this.rotateLeft(state[0] + state[12], 7);
         state[8] ^= this.rotateLeft(state[4] + state[0], 9);
         state[12] ^= this.rotateLeft(state[8] + state[4], 13);
         state[0] ^= this.rotateLeft(state[12] + state[8], 18);
         state[9] ^= this.rotateLeft(state[5] + state[1], 7);
         state[13] ^= this.rotateLeft(state[9] + state[5], 9);
         state[1] ^= this.rotateLeft(state[13] + state[9], 13);
         state[5] ^= this.rotateLeft(state[1] + state[13], 18);
         state[14] ^= this.rotateLeft(state[10] + state[6], 7);
         state[2] ^= this.rotateLeft(state[14] + state[10], 9);
         state[6] ^= this.rotateLeft(state[2] + state[14], 13);
         state[10] ^= this.rotateLeft(state[6] + state[2], 18);
         state[3] ^= this.rotateLeft(state[15] + state[11], 7);
         state[7] ^= this.rotateLeft(state[3] + state[15], 9);
         state[11] ^= this.rotateLeft(state[7] + state[3], 13);
         state[15] ^= this.rotateLeft(state[11] + state[7], 18);
         state[1] ^= this.rotateLeft(state[0] + state[3], 7);
         state[2] ^= this.rotateLeft(state[1] + state[0], 9);
         state[3] ^= this.rotateLeft(state[2] + state[1], 13);
         state[0] ^= this.rotateLeft(state[3] + state[2], 18);
         state[6] ^= this.rotateLeft(state[5] + state[4], 7);
         state[7] ^= this.rotateLeft(state[6] + state[5], 9);
         state[4] ^= this.rotateLeft(state[7] + state[6], 13);
         state[5] ^= this.rotateLeft(state[4] + state[7], 18);
         state[11] ^= this.rotateLeft(state[10] + state[9], 7);
         state[8] ^= this.rotateLeft(state[11] + state[10], 9);
         state[9] ^= this.rotateLeft(state[8] + state[11], 13);
         state[10] ^= this.rotateLeft(state[9] + state[8], 18);
         state[12] ^= this.rotateLeft(state[15] + state[14], 7);
         state[13] ^= this.rotateLeft(state[12] + state[15], 9);
         state[14] ^= this.rotateLeft(state[13] + state[12], 13);
         state[15] ^= this.rotateLeft(state[14] + state[13], 18);
      }

      for(i = 0; i < 16; ++i) {
         output[i] = state[i] + input[i];
      }

      return output;
   }

   public String getUuid() {
      return this.uuid;
   }
}
