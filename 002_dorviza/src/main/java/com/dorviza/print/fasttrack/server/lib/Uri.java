/*
 * Identifies one job-model element by a shard id, a system type name such as FTSheet, an fid and a
 * readable name, and converts between that identity and its text forms. A Uri can be rebuilt from
 * a stored string, from a BG_TURL path or from entity lookups. It can be turned back into a
 * placeholder file URL, a PDF servlet URL or an ElementSelection. Colons in ids become underscores
 * on the way out, and underscores become colons on the way in. The static converters map a
 * selection to placeholder URLs, creating the placeholder files through the file manager service,
 * and map URLs back to a selection.
 */
package com.dorviza.print.fasttrack.server.lib;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.dorviza.print.fasttrack.server.entity.BookUtil;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.SectionUtil;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SeparationUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSideUtil;
import com.dorviza.print.fasttrack.server.entity.SheetUtil;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerServiceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Uri is a wrapper for BG_TURL and enables to keep all things related in a module
 * Other possible advantages:
 * - hide horrible stuff from BG_TURL
 * - handle normalise/non-normalise
 *
 */
public class Uri {
    static Logger logger = Logger.getLogger(Uri.class.getName());
    
    
    /**
     * getJobId and getSWFTId tell the kind of shard only by string length. They return it at
     * exactly 36 or 53 characters respectively, and null otherwise.
     */
    String shardId;
    String fid;
    String name;
    String type;

    public String getShardId(){
        return shardId;
    }
    public String getJobId(){
        if (shardId.length() == 36)
            return shardId;
        return null;
    }
    public String getSWFTId(){
        if (shardId.length() == 53)
            return shardId;
        return null;
    }
    public String getFid(){
        return fid;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Layer maps to FTImpositionLayer, Runlist to FTBook and PageSlot to FTPageSlotLayer. Anything
     * else gets an FT prefix, so Sheet becomes FTSheet.
     */
    private String userType2System(String userType){
        if (userType.equalsIgnoreCase("Layer"))
            return "FTImpositionLayer";
        if (userType.equalsIgnoreCase("Runlist"))
            return "FTBook";
        if (userType.equalsIgnoreCase("PageSlot"))
            return "FTPageSlotLayer";

        return "FT" + userType;
    }
    /**
     * Every occurrence of FT is removed after mapping. Both Layer and FTImpositionLayer therefore
     * yield ImpositionLayer, the latter by way of FTFTImpositionLayer. Both selection converters
     * use this as the element type.
     */
    private String getDataType(){
        return userType2System(type).replace("FT","");
    }

    /**
     * Inverse of userType2System, used as the placeholder file extension. FTImpositionLayer gives
     * Layer, FTBook gives Runlist and FTPageSlotLayer gives PageSlot; otherwise FT is removed, so
     * FTSheet gives Sheet.
     */
    private String getFileType(){
        if (type.equalsIgnoreCase("FTIMPOSITIONLAYER"))
            return "Layer";
        if (type.equalsIgnoreCase("FTBOOK"))
            return "Runlist";
        if (type.equalsIgnoreCase("FTPAGESLOTLAYER"))
            return "PageSlot";
        return type.replace("FT","");
    }

    /**
     * Returns the text between the first strStart and the next strEnd after it. For
     * "/j1/FTSheet/x/n" with "/" and "/FTSheet/", start is 1 and the end match is at 3, giving
     * "j1". When strEnd is absent after start, end becomes -2 and substring throws
     * StringIndexOutOfBoundsException.
     */
    private  String subParse(String string,String strStart,String strEnd){
        int start = string.indexOf(strStart)+strStart.length();
        int end = string.indexOf(strEnd,start)-1;
        return string.substring(start,end+1);
    }



    /**
     * recreate an URI object (visible to the outside world after it was stored in the RDF graph
     * Not so nice: search for the name get's fixed after normalize.
     * Only useful url to be created here is the preview temp file entity
     * @param shardId important for search method. The search will end up with batch url, other types with job shard
     * @param type
     * @param fid
     */
    public Uri(String shardId, String type, String fid) throws FinderException, NamingException, UnsupportedEncodingException {
        // The name stays "noname" when the type matches no branch or any lookup throws. The catch
        // below turns every failure, FinderException included, into a warning, so the fields are
        // still assigned.
        String name = "noname";


        try {
            if (type.equalsIgnoreCase("FTImposition"))
                name = (ImpositionUtil.getLocalHome()).findByPrimaryKey(fid).getImpositionName();

            if (type.equalsIgnoreCase("FTBook"))
                name = (BookUtil.getLocalHome()).findByPrimaryKey(fid).getBookName();

            if (type.equalsIgnoreCase("FTImpositionLayer"))
                name = (ImpositionLayerUtil.getLocalHome()).findByPrimaryKey(fid).getLayerName();

            if (type.equalsIgnoreCase("FTPage"))
                name = (PageUtil.getLocalHome()).findByPrimaryKey(fid).getIncomingPageName();

            if (type.equalsIgnoreCase("FTPageSlotLayer")) {
                PageSlot ps = PageSlotLayerUtil.getLocalHome().findByPrimaryKey(fid).getThePageSlot();
                String prefix = "";
                String folio = "";
                String suffix = "";
                // The name is prefix, folio and suffix, with each missing part empty. Without a
                // folio, the zero-based page index plus one is used, so index 3 with prefix "A"
                // gives "A4".
                if (ps.getFolioPrefix()!=null)
                    prefix = ps.getFolioPrefix();
                if (ps.getFolio()!=null)
                    folio = ps.getFolio();
                else
                    folio = Integer.toString(ps.getPageIndex()+1);
                if (ps.getFolioSufix()!=null)
                    suffix = ps.getFolioSufix();
                name = prefix + folio + suffix;
            }

            // Side 2 appends _F and side 1 appends _B, matching sSheetSideStr. Any other side
            // keeps the bare sheet name.
            if (type.equalsIgnoreCase("FTSheetSide")) {
                SheetSide side = (SheetSideUtil.getLocalHome()).findByPrimaryKey(fid);
                int i_side =side.getSide();
                String sheetname = side.getTheSheet().getSheetName();
                if (2 == i_side)
                    name = sheetname + "_F";
                else if (1 == i_side)
                    name = sheetname + "_B";
                else
                    name = sheetname;
            }

            if (type.equalsIgnoreCase("FTSection")) {
                Section section =  (SectionUtil.getLocalHome()).findByPrimaryKey(fid);
                String sectionName = section.getSectionId();
                // For an empty section id the fallback is a nonzero section number as text,
                // otherwise the pid, and if that is also empty the entity id.
                if (sectionName == null || sectionName.length() == 0){
                    int sectid = section.getSectionNumber();
                    if (sectid == 0){
                        sectionName = section.getPid();
                        if (sectionName == null || sectionName.length() == 0)
                            sectionName = section.getId();
                    }
                    else
                        sectionName = new Integer(sectid).toString();
                }
                name = sectionName;
            }
            if (type.equalsIgnoreCase("FTSheet")) {
                name = (SheetUtil.getLocalHome()).findByPrimaryKey(fid).getSheetName();
            }
            // The name is the sheet name (or the print group name when the sheet has none), the
            // side letter from sSheetSideStr and the ink name, for example "S1_F_Cyan". A side
            // value outside 0 to 2 throws inside the try and leaves "noname".
            if (type.equalsIgnoreCase("FTPlate")) {
                Plate plate = (PlateUtil.getLocalHome()).findByPrimaryKey(fid);
                String sheetname = plate.getTheSheetSide().getTheSheet().getSheetName();
                if (sheetname == null){
                    sheetname = plate.getTheSheetSide().getTheSheet().getThePrintGroup().getName();
                }
                name =sheetname + "_" + Uri.sSheetSideStr[plate.getTheSheetSide().getSide()]+ "_" + plate.getTheInk().getName();
            }
            if (type.equalsIgnoreCase("FTSeparation")) {
                String sheetname = "noname";

                Separation separation = (SeparationUtil.getLocalHome()).findByPrimaryKey(fid);
                sheetname = separation.getTheSheetSide().getTheSheet().getSheetName();
                if (sheetname == null){
                    sheetname = separation.getTheSheetSide().getTheSheet().getThePrintGroup().getName();
                 }


                name =sheetname + "_" + Uri.sSheetSideStr[separation.getTheSheetSide().getSide()]+ "_" +separation.getTheInk().getName();
             }

        } catch(Exception e){
            logger.warn("failed to find readable name for URI");
        }
        this.shardId = shardId;
        this.fid = fid;
        this.name =name;
        this.type = type;

    }

    /**
     * Is the url a dummy?
     * @param turl
     */
    public static boolean isDummyUrl(BG_TURL turl){
        // Any path containing /temp/FastTrack/ counts as a placeholder of the kind getDummyFileUrl
        // builds. If reading the path throws, the error is logged and false is returned.
        try {
            return (turl.GetPath().contains("/temp/FastTrack/"));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return false;
    }
    /**
     * True for placeholder paths and for extensions containing PDF or pdf in exactly that case;
     * mixed case such as Pdf is not matched. Errors yield false.
     */
    public static boolean isImpositionSelection(BG_TURL turl){
        try {
            if (turl.GetPath().contains("/temp/FastTrack/"))
                return true;
            if (turl.Extension().contains("PDF"))
                return true;
            if (turl.Extension().contains("pdf"))
                return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return false;
    }
    /**
     * Recreate a Uri object from a string
     * @param value
     * @throws UnsupportedEncodingException
     */
    public Uri(String value) throws UnsupportedEncodingException {
        // Underscores are replaced before splitting, so they come back as colons in all three
        // segments. "/job_1/FTSheet/a_b" splits into "", "job:1", "FTSheet" and "a:b", and offset
        // 1 skips the leading empty part. Fewer than three segments throws
        // ArrayIndexOutOfBoundsException, and name stays null.
        value = value.replace("_",":");
        int offset = 0;
        if (value.startsWith("/"))
            offset = 1;
        String keepField[] = value.split("[/]");
        shardId = keepField[offset];
        type = keepField[1+offset];
        fid = keepField[2+offset];
        logger.debug(value);
        logger.debug("type="+type);
        logger.debug("fid="+fid);
        logger.debug("shardId="+shardId);
    }

    /**
     * Decripts a url in an URI that's ignorant to the methods GetPath and GetDocumentRoot
     * @param turl
     */
    public Uri(BG_TURL turl) throws UnsupportedEncodingException {
        // The file part becomes the name, and the extension minus its first character becomes the
        // type. The shard is the path text between the first slash and "/type/". The fid is the
        // following segment, URL-decoded as UTF-8 before underscores become colons.
        String Filepart = turl.FilePart();
        this.type = turl.Extension().substring(1);
        this.name = Filepart;
        this.shardId = subParse(turl.GetPath(),"/","/"+ type + "/");
        this.fid = URLDecoder.decode(subParse(turl.GetPath(),"/"+ type + "/","/"),"UTF-8");
        this.fid = this.fid.replace("_",":");

        logger.debug("Filepart=" + Filepart);
        logger.debug("type=" + type);
        logger.debug("fid=" + fid);
        logger.debug("shardId=" + shardId);


    }
    /**
     * Decripts a url in an URI that's ignorant to the methods GetPath and GetDocumentRoot
     * @param turl
     */
    public Uri(FastTrackContext context, BG_TURL turl) throws UnsupportedEncodingException {
        // The shard always comes from the context, not the path. PDF files resolve first to a
        // normalized file and then to an incoming file, and IMP files resolve to an imposition.
        // When nothing is found, fid stays null and type keeps the raw extension.
        String Filepart = turl.FilePart();
        this.type = turl.Extension().substring(1);
        this.shardId = context.getShardId();
        this.name = Filepart;

        if (type.equalsIgnoreCase("PDF") || type.equalsIgnoreCase("FTPDF")){
            NormalizedFile localN = FileLib.getNormalizedFile(context, turl);
            if (localN !=null) {
                fid = localN.getId();
                this.type = "NormalizedFile";
            }
            else {
                IncomingFile localI = FileLib.getIncomingFile(context, turl);
                if (localI !=null) {
                    fid = localI.getId();
                    this.type = "IncomingFile";
                }
            }
        }
        else if (type.equalsIgnoreCase("IMP")){
            Imposition localImp = FileLib.getImposition(context, turl);
            if (localImp !=null) {
                fid = localImp.getId();
                this.type = "Imposition";
            }
        }
        else {
            // Other extensions are mapped to system type names so that a path segment such as
            // "/FTSheet/" can be found. This fid is not URL-decoded; only underscores become
            // colons.
            type = userType2System(type);
            String encodedfid = subParse(turl.GetPath(),"/"+ type + "/","/");
            fid = encodedfid.replace("_",":");
            logger.debug("encodedfid="+encodedfid);
        }
        logger.debug("Filepart=" + Filepart);
        logger.debug("type=" + type);
        logger.debug("fid=" + fid);
    }
     /**
     * full data ctor
     * @param shardId   context. swft or job
     * @param type      type of the entity
     * @param fid       fid of the entity
     * @param name      name of the element
     */
    public Uri(String shardId, String type, String fid, String name) {
        super();
        this.shardId = shardId;
        this.fid = fid;
        this.name = name;
        this.type = type;
    }

    /**
     * to convert the temp url; exludes actual preview page info
     * @param context
     * @return     url of the form /temp/FastTrack/[shardid/]type/fid/name.filetype below the context root
     * @throws RemoteException
     * @throws Exception
     */
    public BG_TURL getDummyFileUrl(FastTrackContext context ) throws RemoteException, Exception {
        BG_TURL url = null;
        BG_TURL root = null;
        String full_url;
        // Normalized and incoming files already have stored URLs, which FileLib resolves from the
        // fid. Every other type gets a placeholder path under the context root.
        if (type.equalsIgnoreCase("FTNormalizedFile") || type.equalsIgnoreCase("FTIncomingFile")){
            url = FileLib.getUrl(context, fid);
        }
        else {
            // we need a temp file
            try {
                // An imposition whose file proxy has type IMP returns that stored file's URL at
                // once, which also skips the shardId update at the end. Lookup errors are logged
                // and fall through to the placeholder path.
                if (type.equalsIgnoreCase("FTImposition") ){
                    Imposition localImp =  (ImpositionUtil.getLocalHome()).findByPrimaryKey(fid);
                    FileProxy fileLocal = localImp.getTheFileProxy();
                    if (fileLocal != null)  {
                        String  filetype = fileLocal.getFileType();
                        // if preview als file is present, use this file
                        if (filetype !=null &&filetype.equalsIgnoreCase("IMP"))
                            return FastTrackToolBox.createUrl(fileLocal.getUrl());
                    }

                }


            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }

            // For type FTSheet, fid "a:b" and name "S1" this gives
            // "/temp/FastTrack/FTSheet/a_b/S1.Sheet"; a null name is concatenated as "null". With
            // no job id but a shard id, the shard with colons as underscores is inserted after the
            // prefix.
            full_url = "/temp/FastTrack/" +  type +"/"+  fid.replace(":","_") +"/"+ name + "." + getFileType();
            root=context.getRoot();
            if (context.getJobId() == null && context.getShardId()!=null)
                full_url = "/temp/FastTrack/" + context.getShardId().replace(":","_") + "/"+type +"/"+ fid.replace(":","_") +"/"+ name + "." + getFileType();
            url = root.Child(full_url);

        }
        // Rebinds this Uri to the context shard, so a caller that passes it on afterwards, as
        // ConvertSelection2Uris does, carries the same shard as the URL.
        shardId = context.getShardId();
        logger.debug("URL to create BG_TURL="+ url);
        return url;
    }

    /**
     * to convert the url to the PDF servlet url
     * @param context
     * @return     url ending in shardid/type/fid.pdf
     * @throws RemoteException
     * @throws Exception
     */
    public String getUrl(FastTrackContext context ) throws RemoteException, Exception {
        return getUrl(context.getCfsProxy());
    }

    public String getUrl(CFS_TProxy cfs ) throws RemoteException, Exception {

        String host = cfs.GetHost();
        // Colons in shard and fid become underscores, so shard "j:1", type FTSheet and fid "a:b"
        // give a URL ending in "/PDFServlet/j_1/FTSheet/a_b.pdf".
        String url = "http://"+host+":8080/PressReady/PDFServlet/" +  shardId.replace(":","_") +"/"+ type + "/"+  fid.replace(":","_") +".pdf";
        logger.debug("URL=" + url);
        return url;
    }





    /**
     * Converts a selection to a list of url's (that may or may not exist)
     * @param context
     * @param selection
     * @return  Vector of BG_TURL
     */
    public static Vector ConvertSelection2Uris(FastTrackContext context, ElementSelection selection ) throws RemoteException, Exception {
        Uri uri;
        Vector vUrl = new Vector();
        BG_TURL url;
        FileManagerService fileManager= (FileManagerServiceUtil.getHome()).create();

        for (Iterator iter = selection.getElementIds().iterator(); iter.hasNext();) {
            try {
               String id = (String) iter.next();
                // Each id becomes a Uri whose shard starts as the selection's job id and whose
                // type is FT plus the element type. getDummyFileUrl must run before
                // createDummyFileIfNotExists, because it rebinds the Uri to the context shard.
                // Failing elements are dropped silently, so the result keeps selection order but
                // can be shorter.
                uri = new Uri(selection.getJobId(),"FT"+selection.getElementType(), id);
                url = uri.getDummyFileUrl(context);
                fileManager.createDummyFileIfNotExists(context, uri);
                vUrl.add(url);
            } catch (Exception e) {
                // skip elements that cannot be converted
            }
        }
        return vUrl;
    }

    /**
     * Converts a list of url's to a selection
     * @param context
     * @param urls  Vector of BG_TURL
     * @return ElementSelection with the common header
     */
    public static ElementSelection ConvertURLs2Selection(FastTrackContext context, Vector urls ) throws RemoteException, Exception {
        Vector vectorFid = new Vector();
        String type = null;
        Uri uri;
        // Failing URLs are dropped. The element type comes from the last URL that parsed, so mixed
        // types collapse to that one, and the type stays null when none parse.
        for (Iterator iter = urls.iterator(); iter.hasNext();) {
            try {
                BG_TURL url = (BG_TURL)iter.next();
                uri = new Uri(context,url);
                vectorFid.add(uri.getFid());
                type = uri.getDataType();
            } catch (Exception e) {
                // skip urls that cannot be converted
            }
        }
        return new ElementSelection(context.getShardId(),vectorFid,type);
    }

    /**
     * takes apart an uri in a single selection of one element
     * @return ElementSelection with single fid
     */
    public ElementSelection Convert2Selection() throws RemoteException, Exception {
        // Wraps this Uri's own shard and fid in a one-element selection typed by getDataType.
        Vector vectorFid = new Vector();
        vectorFid.add(fid);
        return new ElementSelection(shardId,vectorFid,getDataType());
    }



    /**
     * Indexed by side value: 0 gives an empty string, 1 gives B and 2 gives F.
     */
    public static final String[] sSheetSideStr = {"","B","F"};
}
