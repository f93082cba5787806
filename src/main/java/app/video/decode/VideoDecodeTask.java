/*
 * Runs on a background thread: it takes RTP packets from channel 2 of an InterleavedBuffer,
 * reassembles H.264 FU-A fragments into NAL units that begin with a start code, decodes them, and
 * converts each decoded planar YUV 4:2:0 frame to ARGB in a Bitmap shared with a
 * LiveControlLayout. The constructor creates the bitmap and gives it to the view. Each frame is
 * written into the bitmap from this thread, and a Runnable posted on the given Looper redraws the
 * view. extractNal keeps partial-NAL state in buffer and nalLength between calls, so packets must
 * reach it in order and from one thread.
 */
package app.video.decode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.camera.list.LiveControlLayout;
import app.rtsp.InterleavedBuffer;

import jp.co.selnelor.TMCH264Dec.NalInfo;
import jp.co.selnelor.TMCH264Dec.TMCH264Dec;
import jp.co.selnelor.TMCH264Dec.VuiParams;

public class VideoDecodeTask extends AsyncTask<InterleavedBuffer, Void, Boolean> {

	LiveControlLayout cameraView = null;
	Looper looper = null;
	Bitmap bitmap = null;
	/**
	 * Written by cancel() and read in the loop, both under the task's monitor.
	 */
	boolean cancelled = false; // キャンセルフラグ.

	/**
	 * Holds the NAL being assembled: nalLength counts its bytes and is zero when none is in
	 * progress, and bufferSize is the array length.
	 */
	byte[] buffer = null; // NAL用一時バッファ.
	int bufferSize = 0;
	int nalLength = 0;

	public VideoDecodeTask(Looper _looper, LiveControlLayout _view,
			int _width, int _height) {
		cameraView = _view;
		looper = _looper;

		bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
		cameraView.setCameraImage(bitmap);

		Log.e("VideoDecode", "initialize width[" + _width + "] height["
				+ _height + "]");
	}

	/**
	 * Reassembles FU-A packets into a NAL with a start code in the internal buffer.<br>
	 * Packets of any other type are returned unchanged.<br>
	 *
	 * @param packet			the packet input
	 * @param packetLength	the size of the packet data
	 * @param packetSize		[out] the size of the returned data
	 * @return the byte array containing the NAL, or null if the NAL is not complete
	 */
	byte[] extractNal(byte[] packet, int packetLength, int[] packetSize) {
		// Skips a leading start code, meaning two or more zero bytes followed by 1; for example 00
		// 00 00 01 gives offset 4, and anything else resets offset to 0.
		int offset = 0;
		for(; offset < packetLength && packet[offset] == 0; ++offset);
		if (offset < packetLength && offset >= 2 && packet[offset] == 1) {
			offset += 1;
		} else {
			offset = 0;
		}

		// With fewer than two bytes after the start code there is no room for an FU indicator and
		// header, so the data passes through and any partial NAL is dropped.
		if (packetLength - offset < 2) {
			nalLength = 0;
			packetSize[0] = packetLength;
			return packet;
		}
		byte indicator = packet[offset];
		byte header = packet[offset + 1];

		int adv = 2;
		if ((indicator & 0x1F) != 28) {
			// Type different from FU-A. Return the same data.
			nalLength = 0;
			packetSize[0] = packetLength;
			return packet;
		}

		boolean start = false;
		// The start bit begins a new NAL and discards any unfinished one; the end bit (0x40)
		// completes it.
		if ((header & 0x80) == 0x80) {
			start = true;
			nalLength = 0;
		}

		boolean end = false;
		if ((header & 0x40) == 0x40) {
			end = true;
		}

		// Don't return until we find a start header.
		if (!start && nalLength == 0) {
			return null;
		}
		// Space needed is the bytes already held plus this payload, plus 4 on a start fragment,
		// and the buffer grows to twice that; for example, 1000 bytes held and a 1402-byte middle
		// fragment need 2400, so 4800 are allocated.
		if(nalLength + packetLength - offset - adv + (start ? 4 : 0) > bufferSize) {
			bufferSize = (nalLength + packetLength - offset - adv + (start ? 4 : 0)) * 2;
			byte[] newBuffer = new byte[bufferSize];
			// Keep the fragments collected so far.
			if (buffer != null) {
				System.arraycopy(buffer, 0, newBuffer, 0, nalLength);
			}
			buffer = newBuffer;
		}

		if(start) {
			buffer[nalLength++] = 0;
			buffer[nalLength++] = 0;
			buffer[nalLength++] = 1;
			// Rebuilds the NAL header from the top three bits of the indicator and the type in the
			// low five bits of the FU header.
			buffer[nalLength++] = (byte)((indicator & 0xe0) + (header & 0x1F));
		}

		System.arraycopy(packet, offset + adv, buffer, nalLength, packetLength - offset - adv);
		nalLength += packetLength - offset - adv;

		if(!end) {
			return null;
		}

		// Return this NAL
		packetSize[0] = nalLength;
		nalLength = 0;
		return buffer;
	}

	/**
	 * 数値調整.
	 *
	 * @param _value
	 *            数値.
	 * @return 調整した数値.
	 */
	int clampPixel(int _value) {
		// For example, 300 becomes 255 and -20 becomes 0, which keeps each component inside its
		// own byte of the ARGB int.
		_value = (_value > 255) ? 255 : _value;
		_value = (_value < 0) ? 0 : _value;
		return _value;
	}

	/**
	 * デコード実行.
	 *
	 * @param params
	 *            [in] 受信パケットバッファ.
	 * @return true=デコード成功, false=デコード失敗.
	 */
	@Override
	protected Boolean doInBackground(InterleavedBuffer... params) {
		Boolean result = false;
		TMCH264Dec decoder = new TMCH264Dec();
		int[] value_int = new int[1];

		// If this call or init returns zero, the task returns false before taking any packet.
		if (decoder.getWorkSize(bitmap.getWidth(), bitmap.getHeight(), 1,
				value_int) == 0) {
			return result;
		}

		byte[] work = new byte[value_int[0]];

		if (decoder.init(work, bitmap.getWidth(), bitmap.getHeight(), 1) == 0) {
			return result;
		}

		int[] nal_length = new int[1];
		int[] nal_type = new int[1];
		int[] frame_width = new int[1];
		int[] frame_height = new int[1];
		int[] frame_buffer_id = new int[1];
		NalInfo[] nal_info = new NalInfo[] {new NalInfo()};

		// パラメータ
		boolean decord_flag = true; // デコード継続フラグ.
		int in_width = bitmap.getWidth(); // イメージ幅.
		int in_height = bitmap.getHeight(); // イメージ高さ.
		int count = 0;
		byte[] temp_data = new byte[0]; // RTP受信データ.
		// Sized to the bitmap, so frameInBounds rejects any frame with more pixels than this.
		int[] argb_data = new int[bitmap.getWidth() * bitmap.getHeight()]; // RGB変換データ.

		while (decord_flag) {
			try {
				// 受信パケット取得.
				temp_data = params[0].takeChannel2Packet();
				int packetSize = params[0].channel2Size();

				// 受信パケットが無いときは終了.
				if (temp_data.length == 0) {
					break;
				}

				// RTPヘッダに満たないパケットはスキップ.
				if (temp_data.length < 12) {
					Log.w("VideoDecode", "video short packet");
					continue;
				}

				// キャンセルされたのであればスキップ.
				synchronized (this) {
					if (cancelled) {
						continue;
					}
				}

				// NALフレーム作成(RTPヘッダ12byteを除く).
				byte[] nal = new byte[temp_data.length + 3 - 12 + 3];
				nal[0] = 0x00;
				nal[1] = 0x00;
				nal[2] = 0x01;
				System.arraycopy(temp_data, 12, nal,
						0 + 3, temp_data.length - 12);
				int nal_size = temp_data.length + 0 + 3 - 12;
				int st = 0;
				while(st < nal_size) {

					// スタートシークエンス位置取得.
					int ed = findStartCode(nal, st, nal_size, nal_length);
					int[] length = new int[1];
					byte[] data = extractNal(nal, nal_length[0] - st, length);

					// A null result means a fragment was stored and its NAL is still incomplete,
					// so this unit is not decoded.
					if(data == null) {
						st = ed;
						continue;
					}

					// デコード実行.
					int out_pt = decoder.decodeNal(work, data, st, length[0], nal_type,
							frame_width, frame_height, frame_buffer_id, nal_info);
					nal_type[0] = nal_info[0].nalType;
					frame_width[0] = nal_info[0].width;
					frame_height[0] = nal_info[0].height;

					// Logs frame sizes until 11 frames with a non-zero width have been reported.
					if (count <= 10) {
						Log.e("VideoDecode",
								"decode width[" + frame_width[0] + "] height["
										+ frame_height[0] + "]");
						if (frame_width[0] != 0) {
							count += 1;
						}
					}

					if (((nal_type[0] == 33)
							|| (nal_type[0] == 37))
							&& (packetSize < 12)) {

						// RGB変換.
						int st_size = frame_width[0] * frame_height[0]; // Cb位置.
						// The planes follow out_pt in work: Y takes width*height bytes, then come
						// Cb and Cr at a quarter of that size each. For example, 640x480 puts Cb
						// at 307200 and Cr at 384000.
						int sz_size = frame_width[0] * frame_height[0] * 5 / 4; // Cr位置.
						int in_index = 0;
						int y_index = 0;
						int c_index = 0;
						int in_xi = frame_width[0];
						int in_yi = frame_height[0];
						int offset_x = 0;
						int offset_y = 0;
						int out_index = 0;
						int y = 0;
						int cb = 0;
						int cr = 0;
						int c = 0;
						int d = 0;
						int e = 0;
						int x = 0;
						int r = 0;
						int g = 0;
						int b = 0;

						// Checked before converting, because a bad out_pt or frame size would
						// otherwise index past work or argb_data.
						if (!frameInBounds(work.length, out_pt, frame_width[0], frame_height[0],
								offset_x, offset_y, in_xi, in_yi,
								in_width, in_height, argb_data.length)) {
							Log.e("VideoDecode", "video error frame");
							st = ed;
							continue;
						}

						// Y/Cb/CrをARGBに変換.
						for (in_index = offset_y; in_index < in_yi; in_index++) {
							for (int i = offset_x; i < in_xi; i++) {
								y_index = i + frame_width[0] * in_index;
								// Chroma has half resolution in both directions, so each 2x2 block
								// of luma pixels shares one Cb/Cr sample.
								c_index = (i / 2)
										+ ((frame_width[0] / 2) * (in_index / 2));
								y = 0xFF & (int) work[out_pt + y_index];
								cb = 0xFF & (int) work[out_pt + st_size
										+ c_index];
								cr = 0xFF & (int) work[out_pt + sz_size
										+ c_index];
								// Fixed-point BT.601 scaled by 256, with 128 added for rounding;
								// for example, y 235 with cb and cr 128 gives c 219 and r = g = b
								// = (219*298+128)>>8 = 255.
								c = y - 16;
								d = cb - 128;
								e = cr - 128;
								x = 128;
								r = ((c * 298) + (e * 409) + x) >> 8;
								g = ((c * 298) - (d * 100) - (e * 208) + x) >> 8;
								b = ((c * 298) + (d * 516) + x) >> 8;
								argb_data[out_index] = 0xFF000000 | ((clampPixel(r) << 16) & 0x00FF0000);
								argb_data[out_index] |= ((clampPixel(g) << 8) & 0x0000FF00);
								argb_data[out_index] |= (clampPixel(b) & 0x000000FF);
								out_index++;
							}
						}

						//
						// RGB出力.
						//
						if ((frame_width[0] >= in_width)
								&& (frame_height[0] >= in_height)) {
							bitmap.setPixels(argb_data, 0, in_width, 0, 0, in_width, in_height);
						}else {
							Bitmap temp1 = Bitmap.createBitmap(argb_data, frame_width[0], frame_height[0], Bitmap.Config.ARGB_8888);
							Bitmap temp2 = Bitmap.createBitmap(in_width, in_height, Bitmap.Config.ARGB_8888);

							// リサイズ.
							Canvas cv = new Canvas(temp2);
							cv.drawBitmap(temp1, new Rect(0,0,frame_width[0],frame_height[0]), new Rect(0,0,in_width,in_height), null);

							// RGB出力.
							int[] temp = new int[in_width * in_height];
							temp2.getPixels(temp, 0, in_width, 0, 0, in_width, in_height);
							bitmap.setPixels(temp, 0, in_width, 0, 0, in_width, in_height);
						}

						// Android views may only be invalidated on their own thread, so the redraw
						// is posted to the looper.
						Handler handler = new Handler(looper);
						handler.post( new Runnable() {
							@Override
							public void run() {
								cameraView.invalidate();
							}
						});

					}
					else if (
							((nal_type[0] == 7) || (nal_type[0] == 6))
							&& (packetSize < 12)
						) {
						VuiParams[] vui = new VuiParams[]{new VuiParams()};
						decoder.getVuiParams(work, vui);


					}
					else if (nal_type[0] == 0) {
						// デコードエラーの為スキップ.
						Log.e("VideoDecode", "video error frame");
					}
					else if (packetSize >= 12) {
						//
						// フレームスキップ.
						//
						Log.w("VideoDecode", "video skip frame");
					}

					st = ed;
				}
			}
			catch (InterruptedException e)
			{
				Log.i("cctviewer", "video decode queue 中断");
				// Interrupting the blocking take is the second way out of the loop, besides an
				// empty packet; both then close the decoder and return true.
				decord_flag = false;
			}
		}

		// クローズ.
		decoder.close(work);

		return true;
	}

	/**
	 * Returns true only when every read the conversion makes stays inside work and every write
	 * stays inside argb_data, and it computes in long to avoid overflow.
	 */
	private boolean frameInBounds(int workLength, int base, int width, int height,
			int left, int top, int right, int bottom,
			int outWidth, int outHeight, int outLength) {
		if (width <= 0 || height <= 0 || base < 0) {
			return false;
		}
		if (left < 0 || top < 0 || right > width || bottom > height) {
			return false;
		}
		long frameSize = (long) width * height;
		// frameSize*5 must fit in an int, because the caller computes width*height*5/4 in int
		// arithmetic.
		if (frameSize > workLength || frameSize * 5 > Integer.MAX_VALUE) {
			return false;
		}
		if (!(width >= outWidth && height >= outHeight) && frameSize > outLength) {
			return false;
		}
		if (left >= right || top >= bottom) {
			return true;
		}
		if ((long) (right - left) * (bottom - top) > outLength) {
			return false;
		}
		// These are the highest indexes read: the last luma byte and the last Cr byte, since Cr
		// comes after Cb.
		long lastY = (long) base + (right - 1) + (long) width * (bottom - 1);
		long lastC = (long) base + frameSize * 5 / 4 + (right - 1) / 2
				+ (long) (width / 2) * ((bottom - 1) / 2);
		return lastY < workLength && lastC < workLength;
	}

	// キャンセルフラグを設定.
	public void cancel() {
		synchronized (this) {
			cancelled = true;
		}
	}

	/**
	 * 次のNALのstart code位置を取得する.
	 *
	 * @param data
	 *            [in] NALデータ.
	 * @param startPos
	 *            [in] 検索開始位置.
	 * @param endPos
	 *            [in] 検索終了位置.
	 * @param length
	 *            [out] NALデータ終端位置.
	 * @return start_code位置.
	 */
	int findStartCode(byte[] data, int startPos, int endPos, int[] length) {
		int ipos = 0;
		int sz = 0;
		// The search starts four bytes past startPos so that it does not find the start code at
		// startPos again.
		startPos = startPos + 4;
		for (ipos = startPos; ipos < endPos; ipos = ipos + 1) {
			if ((data[ipos + 0] == 0) && (data[ipos + 1] == 0)
					&& (data[ipos + 2] == 1)) {
				break;
			}
			// sz counts the run of zero bytes just before ipos, and any non-zero byte resets it.
			if (data[ipos] == 0) {
				sz = sz + 1;
			} else {
				sz = 0;
			}
		}
		// Zeros before a start code belong to it; at the end of the data they are payload.
		length[0] = (ipos < endPos) ? ipos - sz : endPos;

		// Returns endPos when no start code is found. For example, 00 00 01 at 100 with one more
		// zero at 99 returns 100 and sets length to 99.
		return ipos;
	}
}
