/*
 * Builds one TrackingData XML string from a list of image records. toXml only hands off to
 * toXmlFile, which walks the list once and turns each map into two linked pieces: a SensorCOS
 * entry inside the single FeatureTracking1 sensor and a COS entry under Connections. The two
 * pieces share a running Patch number. Both fragment builders fill fixed templates with the values
 * they are given. The result has no line breaks between elements.
 */
package com.evreno.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * 导出无标识xml工具类
 */
public class XmlMarkerlessUtils {
	/**
	 * 列表集合转化为xml
	 * */
	public static String toXml(List<Map<String, Object>> list) {
		// Gives exactly the same string as toXmlFile.
		return toXmlFile(list);
	}

	/**
	 * 生成xml文件
	 * */
	public static String toXmlFile(List<Map<String, Object>> list) {
		// Two buffers are needed because SensorCOS entries must sit inside the Sensor element,
		// while COS entries go under Connections later in the document. One pass fills both
		// buffers in the same order.
		StringBuffer senCosSb = new StringBuffer();
		StringBuffer conCosSb = new StringBuffer();
		
		String TranslationOffsetX = "0";
		String TranslationOffsetY = "0";
		String TranslationOffsetZ = "0";

		// Every COS gets the same offsets: zero translation and rotation (0,0,0,1). A quaternion
		// with W=1 and the other parts at zero is the identity rotation.
		String RotationOffsetX = "0";
		String RotationOffsetY = "0";
		String RotationOffsetZ = "0";
		String RotationOffsetW = "1";

		String COSOffsetTranslationOffsetX = "0";
		String COSOffsetTranslationOffsetY = "0";
		String COSOffsetTranslationOffsetZ = "0";

		String COSOffsetRotationOffsetX = "0";
		String COSOffsetRotationOffsetY = "0";
		String COSOffsetRotationOffsetZ = "0";
		String COSOffsetRotationOffsetW = "1";
		
		//流水号
		int i=1;
		// An empty list still gives the full header, an empty Sensor body and an empty Connections
		// element. A null list throws NullPointerException here.
		for (Map<String, Object> map : list) {
			String sensorCosId="";//SensorCosID
			// String.valueOf turns missing keys into the text "null", which is written into the
			// XML unchanged.
			// Each value is escaped, so &, < or quotes in it stay text in the XML.
			String geometryId = TextUtils.htmlEncode(String.valueOf(map.get("geometryId")));//image名称
			String naturalName=TextUtils.htmlEncode(String.valueOf(map.get("naturalName")));//ReferenceImage
			String widthMM=TextUtils.htmlEncode(String.valueOf(map.get("widthMM")));//ReferenceImage WidthMM
			String heightMM=TextUtils.htmlEncode(String.valueOf(map.get("heightMM")));//ReferenceImage heightMM
			// The name reuses geometryId after it has already been escaped, so it is not escaped a
			// second time.
			String ID=geometryId;//Name
			
			//SimilarityThreshold取值
			String similarity = TextUtils.htmlEncode(String.valueOf(map.get("similarity")));
			// Numbering starts at 1 and follows list order. For example, the third map becomes
			// Patch3 in both its SensorCOS and its COS, and that shared number is the only link
			// between them.
			sensorCosId=String.valueOf(i);
			
			i++;
			//查找数据值
			senCosSb.append(toSensorCos(sensorCosId, 
					naturalName, similarity,
					widthMM, heightMM));
			conCosSb.append(toConnectionsCos(ID, sensorCosId,
					TranslationOffsetX, TranslationOffsetY,
					TranslationOffsetZ, RotationOffsetX,
					RotationOffsetY, RotationOffsetZ,
					RotationOffsetW, COSOffsetTranslationOffsetX,
					COSOffsetTranslationOffsetY,COSOffsetTranslationOffsetZ,
					COSOffsetRotationOffsetX, COSOffsetRotationOffsetY,
					COSOffsetRotationOffsetZ, COSOffsetRotationOffsetW));
				
		}

		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\"?>");
		sb.append("<TrackingData>");
		sb.append("\t<Sensors>");
		sb.append("\t\t<Sensor Type=\"FeatureBasedSensorSource\" Subtype=\"Fast\">");
		sb.append("	<SensorID>FeatureTracking1</SensorID>");
		sb.append("	<Parameters>");
		sb.append("	<FeatureDescriptorAlignment>regular</FeatureDescriptorAlignment>");
		//默认追踪值为5
		sb.append("	<MaxObjectsToDetectPerFrame>5</MaxObjectsToDetectPerFrame>");
		//默认值为1
		sb.append("	<MaxObjectsToTrackInParallel>1</MaxObjectsToTrackInParallel>");
		//默认值为0.7
		sb.append("	<SimilarityThreshold>0.7</SimilarityThreshold>");
		
		sb.append(" </Parameters>");
		//查找数据值
		sb.append(senCosSb.toString());
		// The SensorCOS fragments were appended just before this closing tag, so they end up as
		// children of the Sensor, after its shared Parameters. The sensor-level
		// SimilarityThreshold 0.7 is fixed, while each entry carries its own value from the map.
		sb.append(" </Sensor>");
		sb.append("</Sensors>");
		sb.append("<Connections>");
		sb.append(conCosSb.toString());
		sb.append("</Connections>");
		sb.append("</TrackingData>");

		return sb.toString();
	}

	//SENSORCOS
	private static String toSensorCos(String SensorCosID,String ReferenceImage,String SimilarityThreshold,
			String widthMM,String heightMM) {
		StringBuffer sb = new StringBuffer();
		sb.append("<SensorCOS>");
		// The id is the text Patch followed by the number. toConnectionsCos builds the same text,
		// so both places must change together or the COS will point at no sensor entry.
		sb.append("<SensorCosID>Patch"+SensorCosID+"</SensorCosID>");
		sb.append("<Parameters>");
		// Width and height go into attributes inside double quotes. htmlEncode has already escaped
		// any quote in them, so the attribute cannot end early.
		sb.append("<ReferenceImage WidthMM=\""+widthMM+"\"  HeightMM=\""+heightMM+"\">" + ReferenceImage + "</ReferenceImage>");
		sb.append("<SimilarityThreshold>" + SimilarityThreshold + "</SimilarityThreshold>");
		sb.append("</Parameters>");
		sb.append("</SensorCOS>");
		return sb.toString();
	}

	//CONNECTIONSCOS
	private static String toConnectionsCos(String Name,String SensorCosID,
			String TranslationOffsetX,
			String TranslationOffsetY,
			String TranslationOffsetZ,
			
			String RotationOffsetX,
			String RotationOffsetY,
			String RotationOffsetZ,
			String RotationOffsetW,
			
			String COSOffsetTranslationOffsetX,
			String COSOffsetTranslationOffsetY,
			String COSOffsetTranslationOffsetZ,
			
			String COSOffsetRotationOffsetX,
			String COSOffsetRotationOffsetY,
			String COSOffsetRotationOffsetZ,
			String COSOffsetRotationOffsetW) {
		// Only the name, the Patch number and the offsets change between entries. The Fuser type
		// and all of its parameters are the same for every COS.
		StringBuffer sb = new StringBuffer();
		sb.append("<COS>");
		sb.append("<Name>" + Name + "</Name>");
		sb.append("<Fuser Type=\"BestQualityFuser\">");
		sb.append("<Parameters>");
		sb.append("<KeepPoseForNumberOfFrames>2</KeepPoseForNumberOfFrames>");
		sb.append("<GravityAssistance></GravityAssistance>");
		sb.append("<AlphaTranslation>1.0</AlphaTranslation>");
		sb.append("<GammaTranslation>1.0</GammaTranslation>");
		sb.append("<AlphaRotation>0.8</AlphaRotation>");
		sb.append("<GammaRotation>0.8</GammaRotation>");
		sb.append("<ContinueLostTrackingWithOrientationSensor>false</ContinueLostTrackingWithOrientationSensor>");
		sb.append("</Parameters>");
		sb.append("</Fuser>");
		//Name关联触发ID=SensorCosID开始
		sb.append("<SensorSource trigger=\"1\">");
		//追踪标识不变
		sb.append("<SensorID>FeatureTracking1</SensorID>");
		//触发器名称
		sb.append("<SensorCosID>Patch"+SensorCosID+"</SensorCosID>");
		sb.append("<HandEyeCalibration>");
		sb.append("<TranslationOffset>");
		sb.append("<X>" + TranslationOffsetX + "</X>");
		sb.append("<Y>" + TranslationOffsetY + "</Y>");
		sb.append("<Z>" + TranslationOffsetZ + "</Z>");
		sb.append("</TranslationOffset>");
		sb.append("<RotationOffset>");
		sb.append("<X>" + RotationOffsetX + "</X>");
		sb.append("<Y>" + RotationOffsetY + "</Y>");
		sb.append("<Z>" + RotationOffsetZ + "</Z>");
		sb.append("<W>" + RotationOffsetW + "</W>");
		sb.append("</RotationOffset>");
		sb.append("</HandEyeCalibration>");
		//COS偏移量
		sb.append("<COSOffset>");
		sb.append("<TranslationOffset>");
		sb.append("<X>" + COSOffsetTranslationOffsetX + "</X>");
		sb.append("<Y>" + COSOffsetTranslationOffsetY + "</Y>");
		sb.append("<Z>" + COSOffsetTranslationOffsetZ + "</Z>");
		sb.append("</TranslationOffset>");
		sb.append("<RotationOffset>");
		sb.append("<X>" + COSOffsetRotationOffsetX + "</X>");
		sb.append("<Y>" + COSOffsetRotationOffsetY + "</Y>");
		sb.append("<Z>" + COSOffsetRotationOffsetZ + "</Z>");
		sb.append("<W>" + COSOffsetRotationOffsetW + "</W>");
		sb.append("</RotationOffset>");
		sb.append("</COSOffset>");
		sb.append("</SensorSource>");
		//Name关联触发ID=SensorCosID结束
		sb.append("</COS>");
		return sb.toString();
	}
}
