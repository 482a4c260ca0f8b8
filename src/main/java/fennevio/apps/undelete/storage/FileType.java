package fennevio.apps.undelete.storage;

import java.io.File;
import java.util.Locale;

import fennevio.apps.undelete.config.AppResources;
import tiny.lib.misc.annotation.marker.Generated;
import tiny.lib.misc.annotation.marker.Indexed;

@Generated @Indexed
public enum FileType
{
	RAW                       (0, AppResources.DrawableResources.file_type_raw   , false),
	BMP                       (1, AppResources.DrawableResources.file_format_bmp , true),
	JPG                       (1, AppResources.DrawableResources.file_format_jpg , true),
	PNG                       (1, AppResources.DrawableResources.file_format_png , true),
	MNG                       (1, AppResources.DrawableResources.file_format_png , true),
	JNG                       (1, AppResources.DrawableResources.file_format_png , true),
	MP3                       (2, AppResources.DrawableResources.file_format_mp3 , true),
	OGG                       (2, AppResources.DrawableResources.file_type_audio , true),
	OGM                       (2, AppResources.DrawableResources.file_type_audio , true),
	WAV                       (2, AppResources.DrawableResources.file_format_wav , true),
	FLAC                      (2, AppResources.DrawableResources.file_type_audio , true),
	AMR                       (2, AppResources.DrawableResources.file_type_audio , true),
	
	MP4                       (4, AppResources.DrawableResources.file_format_mpeg, true), 
	MP4A                      (2, AppResources.DrawableResources.file_format_mpeg, "m4a", true),
	
	PDF                       (8, AppResources.DrawableResources.file_format_pdf , true),
	ZIP                      (16, AppResources.DrawableResources.file_format_zip , true),
	
	APK                      (16, AppResources.DrawableResources.file_format_zip , true),
	EPUB                     (32, AppResources.DrawableResources.file_type_text , true),
	
	SXC                       (8, AppResources.DrawableResources.file_type_text , true),
	SXD                       (8, AppResources.DrawableResources.file_type_text , true),
	SXI                       (8, AppResources.DrawableResources.file_type_text , true),
	SXW                       (8, AppResources.DrawableResources.file_type_text , true),
	ODT                       (8, AppResources.DrawableResources.file_format_doc, true),
	ODG                       (8, AppResources.DrawableResources.file_type_text , true),
	ODS                       (8, AppResources.DrawableResources.file_type_text , true),
	ODP                       (8, AppResources.DrawableResources.file_type_text , true),
	
	DOCX                      (8, AppResources.DrawableResources.file_format_doc, true),
	XLSX                      (8, AppResources.DrawableResources.file_format_xls, true),
	PPTX                      (8, AppResources.DrawableResources.file_format_ppt, true),
	
	LOG                       (8, AppResources.DrawableResources.file_type_text , false),
	TXT                       (8, AppResources.DrawableResources.file_type_text , false),
	XML                       (8, AppResources.DrawableResources.file_type_text , false),
		
	JAR	                     (16,  AppResources.DrawableResources.file_format_zip , true),
	
	AVI                       (4, AppResources.DrawableResources.file_format_avi , true),
	MKV                       (4, AppResources.DrawableResources.file_type_video , true),
	SRT                       (4, AppResources.DrawableResources.file_type_video , false),
	
	GIF                       (1, AppResources.DrawableResources.file_format_gif , true),
	FOLDER                    (0, AppResources.DrawableResources.file_folder     , false),
	
	ICO                       (1, AppResources.DrawableResources.file_type_raw   , false), 
	
	KOALA                     (1, AppResources.DrawableResources.file_type_raw   , false),
	LBM                       (1, AppResources.DrawableResources.file_type_raw   , false),
	IFF                       (1, AppResources.DrawableResources.file_type_raw   , false),
	PBM                       (1, AppResources.DrawableResources.file_type_raw   , false),
	PCD                       (1, AppResources.DrawableResources.file_type_raw   , false),
	PCX                       (1, AppResources.DrawableResources.file_type_raw   , false),
	PGM                       (1, AppResources.DrawableResources.file_type_raw   , false),
	PPM                       (1, AppResources.DrawableResources.file_type_raw   , false),
	RAS                       (1, AppResources.DrawableResources.file_type_raw   , false),
	TGA                       (1, AppResources.DrawableResources.file_type_raw   , false),
	TIFF                      (1, AppResources.DrawableResources.file_type_raw   , false),
	WBMP                      (1, AppResources.DrawableResources.file_type_raw   , false),
	XBM                       (1, AppResources.DrawableResources.file_type_raw   , false),
	XPM                       (1, AppResources.DrawableResources.file_type_raw   , false),
   	DDS                       (1, AppResources.DrawableResources.file_type_raw   , false),
	HDR                       (1, AppResources.DrawableResources.file_type_raw   , false),
	FAXG3                     (1, AppResources.DrawableResources.file_type_raw   , false),
	SGI                       (1, AppResources.DrawableResources.file_type_raw   , false),
	EXR                       (1, AppResources.DrawableResources.file_type_raw   , false),
	J2K                       (1, AppResources.DrawableResources.file_type_raw   , false),
	JP2                       (1, AppResources.DrawableResources.file_type_raw   , false),
	PFM                       (1, AppResources.DrawableResources.file_type_raw   , false),
	CRW                       (1, AppResources.DrawableResources.file_type_raw   , false),
	PSD                       (1, AppResources.DrawableResources.file_type_raw   , false),
	CUT                       (1, AppResources.DrawableResources.file_type_raw   , false),
	PIC                       (1, AppResources.DrawableResources.file_type_raw   , false),
	
	SQLITE                    (8, AppResources.DrawableResources.file_type_text  , "db", false),
	CONTACTS_DB               (8, AppResources.DrawableResources.file_type_text  , "db", false),
	MESSAGES_DB               (8, AppResources.DrawableResources.file_type_text  , "db", false),
	VIBER_MESSAGES_DB         (8, AppResources.DrawableResources.file_type_text  , "db", false),
	WHATSAPP_MESSAGES         (8, AppResources.DrawableResources.file_type_text  , "db", false),
	CALL_LOGS_DB              (8, AppResources.DrawableResources.file_type_text  , "db", false);
	
	public final int category;
	public final int thumbResId;
	public final boolean visibleInChooser;
	
	private final String ext;
	private final int chooserStringResId;		
	
	private
	FileType(int iCategory, int iThumbResId, String sExt, boolean bOfferInChooser, int iChooserStringResId)
	{
		category = iCategory;
		thumbResId = iThumbResId;
		visibleInChooser = bOfferInChooser;
		chooserStringResId = iChooserStringResId;		
		ext = sExt;
	}

	private
	FileType(int iCategory, int iThumbResId, String sExt, boolean bOfferInChooser)
	{
		this(iCategory, iThumbResId, sExt, bOfferInChooser, 0);
	}
	
	
	private
	FileType(int iCategory, int iThumbResId, boolean bOfferInChooser)
	{
		this(iCategory, iThumbResId, null, bOfferInChooser);
	}
	
	
	public static
	FileType fromInt(int ord)
	{
		for(FileType ft : values())
		{
			if (ft.ordinal() == ord)
				return ft;
		}
		return RAW;
	}
	
	
	public static
	FileType fromFileName(String fileName)
	{
		if (fileName == null) return RAW;
		
		String src = fileName.toUpperCase(Locale.getDefault());
		for (FileType ft : values())
		{
			if (src.endsWith("." + ft.getExtension().toUpperCase(Locale.getDefault())))
				return ft ==  FileType.FOLDER ? RAW : ft;
		}
		return RAW;
	}
	
	
	public static
	FileType fromFile(File f)
	{
		if (f == null) return RAW;
		if (f.isDirectory()) return FOLDER;		
		return fromFileName(f.getName());
	}
	
	
	public final
	String getExtension()
	{
		if (ext == null)
			return name().toLowerCase();
		
		return ext;
	}
	
	
	public boolean matchesTypeOrdinals(int[] ordinals)
	{
		if (ordinals == null)
			return true;

		for (int x : ordinals)
		{
			if (x == ordinal())
				return true;
		}

		return false;
	}
	
	
	public final static
	class CategoryLabels
	{
		public static
		String categoryLabel(int category)
		{
			switch (category)
			{
				case 0:  return "NONE";
				case 1:  return "IMAGES";
				case 2:  return "AUDIO";
				case 4:  return "VIDEO";
				case 8:  return "DOCUMENTS";
				case 16: return "DOCUMENTS";
				case 32: return "BOOKS";
				default: return "NONE";
			}
		}
	}
	
	
	public
	enum MetadataTag
	{
		UNKNOWN,
		
		HAVE_EXIF            (false, false),
		DATE_ISO             (false, false),
		
		DATE_CREATED,
		CAMERA,
		SOFTWARE,
		ARTIST,
		COPYRIGHT,
		LENS,
		LENS_MODEL,
		CAMERA_OWNER,		
		ALBUM,		
		TITLE,
		VERSION,
		LAYER,
		BITRATE,
			
		DURATION            (true, true),		
		DATE,
		TIME,		
		
		WIDTH               (false, false),
		HEIGHT              (false, false),		
		DIMENSIONS          (true, true),
		
		INT_MP3_COVER_OFFSET    (false, false),
		INT_MP3_COVER_SIZE      (false, false),
		INT_MP3_COVER_SYNC      (false, false),		  
		INT_MP3_COVER_OBSOLETE  (false, false),
		
		AUTHOR              (true, true),
		
		;
		
		public final boolean numeric;
		public final boolean indexed;

		
		private
		MetadataTag(boolean isNum, boolean indexed)
		{
			this.numeric = isNum;
			this.indexed = indexed;
		}
		
		private
		MetadataTag()
		{
			this(false, true);
		}
		
		
		static public
		MetadataTag fromInt2(int ord)
		{
			for(MetadataTag mt : values())
			{
				if (mt.ordinal() == ord)
					return mt;				
			}
			return UNKNOWN;
		}		
	}
}
