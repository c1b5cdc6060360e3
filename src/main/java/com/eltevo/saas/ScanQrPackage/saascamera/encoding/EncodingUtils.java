/*
 * Builds a square black-and-white QR code bitmap from text with ZXing, and can draw a logo over
 * its centre. createQRCode encodes the content into a bit matrix, copies each module into an ARGB
 * pixel array and, when a logo is given, passes the bitmap to addLogo.
 */
package com.eltevo.saas.ScanQrPackage.saascamera.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成器
 *
 */
public class EncodingUtils {
	/**
	 * 二维码
	 * @param content
	 * @param widthPix
	 * @param heightPix
	 * @param logoBmp
	 * @return
	 */
	public static Bitmap createQRCode(String content,int widthPix, int heightPix,Bitmap logoBmp) {
		try {
			if (content == null || "".equals(content)) {
				return null;
			}
			// 配置参数
			Map<EncodeHintType, Object> hst = new HashMap<EncodeHintType, Object>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Level H is the highest ZXing correction level, so the code can still decode with
			// part of it hidden under the centred logo.
			hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 设置纠错容量
			// 图像数据转换，使用了矩阵转换
			BitMatrix bm = new QRCodeWriter().encode(content,BarcodeFormat.QR_CODE, widthPix, heightPix, hst);
			int[] pixels = new int[widthPix * heightPix];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					if (bm.get(x, y)) {
						// Pixels are stored row by row: for widthPix 300, the module at x=5, y=2
						// lands at index 2*300+5 = 605. Set modules become opaque black and the
						// rest opaque white.
						pixels[y * widthPix + x] = 0xff000000;
					} else {
						pixels[y * widthPix + x] = 0xffffffff;
					}

				}
			}
			// 生成二维码图片的格式
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			if (logoBmp!=null) {
				bitmap = addLogo(bitmap, logoBmp);
			}
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Reached only when ZXing throws WriterException; callers then get null, the same as for
		// null or empty content.
		return null;
	}
	
	
	/**
	* 在二维码中间添加Logo图案
	* */
	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		if (src == null) {
			return null;
		}
		
		if (logo == null) {
			return src;
		}
		
		//获取图片的宽高
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		
		if (srcWidth == 0 || srcHeight == 0) {
			return null;
		}
		
		if (logoWidth == 0 || logoHeight == 0) {
			return src;
		}
		
		//logo大小为二维码整体大小的1/5
		float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(src, 0, 0, null);
			// Scaling pivots on the centre, so a logo drawn centred at its own size stays centred
			// after it is resized.
			canvas.scale(scaleFactor, scaleFactor, srcWidth/2, srcHeight/2);
			canvas.drawBitmap(logo, (srcWidth - logoWidth)/2, (srcHeight - logoHeight)/2, null);
			canvas.save();
			canvas.restore();
		} catch (Exception e) {
			bitmap = null;
			e.getStackTrace();
		}
		
		return bitmap; 
	}
}
