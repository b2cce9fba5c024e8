/*
 * Encrypts and decrypts text with AES in CBC mode under a fixed IV, carrying ciphertext as
 * uppercase hex. The String encrypt zero-fills the input to a whole block, encrypts it and
 * hex-encodes the result. The String decrypt reverses these steps and strips the trailing zero
 * bytes. Any exception in those two wrappers is printed and yields null.
 */
package awa.viva;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

	private static final String CIPHERMODE = "AES/CBC/NoPadding", AES = "AES",
			IV = "0102030405123456", SHA1PRNG = "SHA1PRNG";
	private static final String HEXIV = "0123456789ABCDEF";

	public static String encrypt(String key, String data) {
		if (TextUtils.isEmpty(data))
			return data;
		try {
			byte[] encryptByte = encrypt(key, data.getBytes());
			String result = parseByte2HexStr(encryptByte);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(AES + e);
		}
		return null;
	}

	/**
	 * The key bytes must form a 16, 24 or 32 byte AES key, or init throws. The mode adds no
	 * padding, so the input is copied into a zero-filled array rounded up to the block size: 20
	 * bytes with a block of 16 become 20 + (16 - 4) = 32.
	 */
	public static byte[] encrypt(String key, byte[] content) throws Exception {
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), AES);
		Cipher cipher = Cipher.getInstance(CIPHERMODE);
		int size = cipher.getBlockSize();
		int dataLen = content.length;
		if (dataLen % size != 0) {
			dataLen = dataLen + (size - (dataLen % size));
		}
		byte[] cipherbyte = new byte[dataLen];
		System.arraycopy(content, 0, cipherbyte, 0, content.length);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(
				IV.getBytes()));
		return cipher.doFinal(cipherbyte);
	}

	/**
	 * Empty or null input comes back unchanged. Bad hex, a wrong key or a length that is not a
	 * whole number of blocks throws, and the exception is turned into null.
	 */
	public static String decrypt(String key, String content) {
		if (TextUtils.isEmpty(content))
			return content;
		try {
			byte[] hexbyte = parseHexStr2Byte(content);
			byte[] decryptBytes = decrypt(key, hexbyte);
			int length = decryptBytes.length;
			// encrypt filled the last block with zero bytes; they are not part of the text.
			while (length > 0 && decryptBytes[length - 1] == 0)
				length--;
			String res = new String(decryptBytes, 0, length);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] decrypt(String key, byte[] contentBytes)
			throws Exception {
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), AES);
		Cipher cipher = Cipher.getInstance(CIPHERMODE);
		cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(
				IV.getBytes()));
		byte[] cleartexts = cipher.doFinal(contentBytes);
		return cleartexts;
	}

	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private static void appendHex(StringBuffer sb, byte b) {
		// Masking with 0x0f after the shift keeps a negative byte's sign bits out of the index: -1
		// gives index 15 twice, so "FF".
		sb.append(HEXIV.charAt((b >> 4) & 0x0f)).append(HEXIV.charAt(b & 0x0f));
	}

	public static String parseByte2HexStr(byte buf[]) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < buf.length; i++) {
			// & 0xFF maps the byte into 0..255, so -95 becomes "a1"; single digits get a leading
			// zero and the result is upper-cased to "A1".
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

	public static byte[] parseHexStr2Byte(String hexStr) {
		if (hexStr.length() < 1)
			return null;
		byte[] result = new byte[hexStr.length() / 2];
		for (int i = 0; i < hexStr.length() / 2; i++) {
			// Each pair of characters becomes one byte, high digit first: "A1" gives 10*16+1 =
			// 161, stored as -95. With an odd length the last character is ignored, and a non-hex
			// character throws NumberFormatException.
			int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
			int low = Integer.parseInt(
					hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}
}
