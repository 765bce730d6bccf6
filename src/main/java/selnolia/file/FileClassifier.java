/*
 * Decides which category a file belongs to by its extension, comparing case-insensitively. The
 * music, movie, picture and text tests scan a fixed array, and the other tests compare against one
 * or two literal extensions. isAudioFile and isMovieFile also take the file name and pass the
 * extension to isMusic or isMovie, so overriding those changes them too. MstarFileClassifier uses
 * the name to reclassify ".dbs" files when FileType.sIsXtreamer is set, and RTD1295FileClassifier
 * also counts "vp9" as a movie.
 */
package selnolia.file;

public class FileClassifier implements FileClassify
{
	/**
	 * Entries are lowercase, but matching ignores case, so "MP3" matches. "m4p" is also in MOVIES,
	 * so both isMusic and isMovie return true for it.
	 */
	protected final static String[] MUSICS = new String[]{
        "aac","amr","ape","dts","flac","m4a",
        "m4p","m4r","mid","midi","mp1","mp2","mp3","mp5",
        "mpa","mpga","ogg","wav","wma"};

	protected final static String[] MOVIES =  new String[]{
	    "3dm","3dv","3g2","3gp","3gpp","3gpp2","asf",
        "avi","dat","divx","f4v",
        "flv","iso","lge","m2t","m2ts","m4b","m4p","m4v",
        "mkv","mov","mp4","mpeg","mpg",
        "pmp","psr","ram","rm","rmvb","tp","ts","vob","webm",
        "wmv"};

	protected final static String[] PICTURES =  new String[]{
	    "bmp","gif","jfif","jpeg","jpg","png","tiff"};

	protected final static String[] TEXTS =  new String[]{
	    "epub","fb2","pdb","rtf","txt"};
	
	/**
	 * The base version ignores name; MstarFileClassifier overrides this to use it.
	 */
	public boolean isAudioFile(String ext,String name)
	{
        return isMusic(ext);
	}
	
	@Override
	public boolean isMusic(String ext)
	{
		boolean match = false;
		for(String e:MUSICS)
		{
			// ext is the receiver, so a null ext throws NullPointerException, and an empty ext
			// matches nothing.
			if(ext.equalsIgnoreCase(e))
			{
				match = true;
				break;
			}
		}
		return match;
	}

	public boolean isMovieFile(String ext,String name)
	{
        return isMovie(ext);
	}
	
	@Override
	public boolean isMovie(String ext)
	{
		boolean match = false;
		for(String e:MOVIES)
		{
			if(ext.equalsIgnoreCase(e))
			{
				match = true;
				break;
			}
		}
		return match;
	}


	@Override
	public boolean isPic(String ext)
	{
		boolean match = false;
		for(String e:PICTURES)
		{
			if(ext.equalsIgnoreCase(e))
			{
				match = true;
				break;
			}
		}
		return match;
	}

	@Override
	public boolean isText(String ext)
	{
		boolean match = false;
		for(String e:TEXTS)
		{
			if(ext.equalsIgnoreCase(e))
			{
				match = true;
				break;
			}
		}
		return match;
	}

	@Override
	public boolean isApk(String ext)
	{
		return ext.equalsIgnoreCase("apk");
	}

	@Override
	public boolean isPdf(String ext)
	{
		return ext.equalsIgnoreCase("pdf");
	}

	@Override
	public boolean isWord(String ext)
	{
		return ext.equalsIgnoreCase("doc")||ext.equalsIgnoreCase("docx");
	}

	@Override
	public boolean isExcel(String ext)
	{
		return ext.equalsIgnoreCase("xls")||ext.equalsIgnoreCase("xlsx");
	}

	@Override
	public boolean isPpt(String ext)
	{
		return ext.equalsIgnoreCase("ppt")||ext.equalsIgnoreCase("pptx");
	}

	@Override
	public boolean isHtml(String ext)
	{
		return ext.equalsIgnoreCase("html");
	}

	@Override
	public boolean isZip(String ext)
	{
		// "rar" archives are counted as zip too.
		return ext.equalsIgnoreCase("zip")||ext.equalsIgnoreCase("rar");
	}

	public static final class MstarFileClassifier extends FileClassifier{
		@Override
        public boolean isAudioFile(String ext,String name)
        {
        	// Xtreamer ".dbs" files: classify by the extension of the name without the ".dbs" suffix
        	if(FileType.sIsXtreamer && ext.equalsIgnoreCase("dbs"))
			{
				// name must end with "." plus ext. For example, "a.mp3.dbs" is classified by "mp3". A
				// shorter name throws StringIndexOutOfBoundsException.
				name = name.substring(0, name.length()-ext.length()-1);
				// If the stripped name has no dot, lastIndexOf returns -1, so ext becomes the
				// whole stripped name. For example, "song.dbs" gives "song", which matches no
				// music extension.
				ext = name.substring(name.lastIndexOf('.')+1);
			}
            return isMusic(ext);
        }
        
        @Override
        public boolean isMovieFile(String ext,String name)
        {
        	// Same ".dbs" unwrapping as isAudioFile, so "a.mkv.dbs" is tested as "mkv".
        	if(FileType.sIsXtreamer && ext.equalsIgnoreCase("dbs"))
			{
				name = name.substring(0, name.length()-ext.length()-1);
				ext = name.substring(name.lastIndexOf('.')+1);
			}
            return isMovie(ext);
        }
	}
	
	public static final class RTD1295FileClassifier extends FileClassifier{
		/**
		 * isMovieFile calls isMovie, so it also accepts "vp9" on this classifier.
		 */
		@Override
		public boolean isMovie(String ext) {
			return super.isMovie(ext) || ext.equalsIgnoreCase("vp9");
		}
	}
}
