/*
 * Decodes a parameter-listing request and answers it with the parameters of a stored report or
 * data item. read takes the environment and type and, for types 381, 387, 390 and 391, the item
 * name, item type and category name. fetchMessage updates the session state, fetches the item from
 * the repository by its "category/name" path, passes the stream through OZCommonFileHeader for the
 * expected kind, and lets a UserParameterLoader parse it. Types 381 and 387 collect every report
 * parameter plus the parameters of each ODI the report lists. Types 390 and 391 keep one parameter
 * per run of fx items. The result goes out on a FrameworkResponseParameter.
 */
package oz.framework.cp.message;

import com.ralreto.file.OZCommonFileHeader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.dm.OZBindException;
import oz.dm.Parameter;
import oz.dm.meta.UserParameterLoader;
import oz.dm.meta.UserParameterLoaderFactory;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.odm.OdiDataset;
import oz.framework.odm.OdiListLoader;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;

public class FrameworkRequestParameter extends FrameworkRequestParameterCM {

    /**
     * Overrides the parent's read, which always throws, so this class is the one that actually
     * decodes the request. It reads the same field order that FrameworkRequestParameterCM.write
     * emits.
     */
    public void read(OZDataInputStream in) throws IOException {
        /*
         * F I E L D S E R I A L I Z A T I O N
         */
        try {
            env.read(in);
            setType(in.readInt());

            switch (getType()) {
            case 381:
            case 387:
            case 390:
            case 391:
                setItemName(in.readString());
                setItemType(in.readInt());
                setCategoryName(in.readString());
                // Builds a readable summary of the arguments, e.g. "item name;sales,item
                // type;20001,category name;/reports".
                this.serviceParameter.append("item name;");
                this.serviceParameter.append(this.itemName);
                this.serviceParameter.append(",item type;");
                this.serviceParameter.append(this.itemType);
                this.serviceParameter.append(",category name;");
                this.serviceParameter.append(this.categoryName);
                break;
            default:
                break;
            }
        } catch (IOException ex) {
            cat.error("Error occured during reading Message via network", ex);

            throw ex;
        }
    }

    /**
     * Wraps an item stream with OZCommonFileHeader for the given kind, "OZR" or "ODI". Any failure
     * becomes an OZCPException without an error code, whose message names the kind and the
     * original message.
     */
    private InputStream wrapWithFileHeader(InputStream in, String fileString)
            throws OZCPException {
        try {
            return new OZCommonFileHeader(fileString).FetchHeader(in);
        } catch (Exception e) {
            throw new OZCPException(
                    "Error occured during file header fatching " + fileString
                            + " :: " + e.getMessage());
        }
    }

    public void fetchMessage(OZDataOutputStream out, HttpServlet servlet,
            HttpServletRequest req) throws OZCPException {
        try {
            cat.debug("Reading Message is successfully completed");
            FrameworkResponseParameter response = new FrameworkResponseParameter();

            cat.debug("Function Type [" + getTypeName(getType()) + "]");

            OZRepositoryAdapterManager ozamanager = OZRepositoryAdapterFactory
                    .getInstance();
            // Runs for every request type, including ones that the switch then rejects at default.
            ozamanager.getOZRepository().updateSesssionState(this.sID, 2);

            response.setType(getType());
            this.translateEnv(response.getEnvironment());

            Parameter[] paramArr = null;
            Vector vec = null;
            UserParameterLoader loader = null;

            switch (getType()) {
            case 381:
            case 387:
                vec = new Vector();
                loader = UserParameterLoaderFactory.getLoader();

                // Item type 20001 is loaded as a report ("OZR") and 10000 as an ODI. Any other
                // item type leaves vec empty, so the response carries a zero-length array.
                if (getItemType() == 20001) {
                    paramArr = loader
                            .load(wrapWithFileHeader(ozamanager
                                    .getItem(sID, getCategoryName() + "/"
                                            + getItemName()), "OZR"));

                    for (int i = 0; i < paramArr.length; i++) {
                        // Parameter names get a prefix: an fx parameter "p" of fx item "sub"
                        // becomes "sub.p", and a plain one becomes "[FORM].p".
                        if (paramArr[i].isFxParameter == true) {
                            vec.add(new Parameter(paramArr[i].fxItemName + "."
                                    + paramArr[i].name, paramArr[i].value));
                        } else {
                            vec.add(new Parameter("[FORM]." + paramArr[i].name,
                                    paramArr[i].value));
                        }
                    }

                    // Fetches the item a second time so that OdiListLoader reads a fresh stream of
                    // its own, then takes the ODI entries the report lists.
                    OdiDataset[] odiSet = new OdiListLoader(getCategoryName(),
                            getItemName()).loadReport(
                            wrapWithFileHeader(ozamanager.getItem(sID,
                                    getCategoryName() + "/" + getItemName()),
                                    "OZR"), false).getItems();

                    for (int i = 0; i < odiSet.length; i++) {
                        String groupBy = odiSet[i].getGroup();
                        String category = odiSet[i].getCategory();

                        if (groupBy == null || groupBy.length() == 0) {
                            groupBy = "/";
                        }

                        // An empty or null category becomes "/", giving a path such as "//sales"
                        // for an ODI named "sales".
                        if (category == null || category.length() == 0) {
                            category = "/";
                        }

                        UserParameterLoader tempLoader = UserParameterLoaderFactory
                                .getLoader();
                        Parameter[] paramArr2 = tempLoader
                                .load(wrapWithFileHeader(ozamanager.getItem(
                                        sID, category + "/"
                                                + odiSet[i].odiName), "ODI"));

                        for (int j = 0; j < paramArr2.length; j++) {
                            // Each ODI parameter is prefixed by the report's name for that ODI,
                            // e.g. "ds1" and "from" give "ds1.from".
                            vec.add(new Parameter(odiSet[i].name + "."
                                    + paramArr2[j].name, paramArr2[j].value));
                        }
                    }
                } else if (getItemType() == 10000) {
                    paramArr = loader
                            .load(wrapWithFileHeader(ozamanager
                                    .getItem(sID, getCategoryName() + "/"
                                            + getItemName()), "ODI"));
                    for (int i = 0; i < paramArr.length; i++) {
                        vec.add(paramArr[i]);
                    }
                }

                // Copying into a fresh array means the response gets an empty array, not null,
                // when nothing matched.
                paramArr = new Parameter[vec.size()];
                vec.copyInto(paramArr);

                break;
            case 390:
            case 391:
                vec = new Vector();
                loader = UserParameterLoaderFactory.getLoader();
                // For types 390 and 391, only report items (20001) produce entries. Any other item
                // type yields an empty array.
                if (getItemType() == 20001) {
                    paramArr = loader
                            .load(wrapWithFileHeader(ozamanager
                                    .getItem(sID, getCategoryName() + "/"
                                            + getItemName()), "OZR"));
                    Parameter p = null;
                    String fxItemName = "";
                    // Non-fx parameters are skipped. An fx parameter is kept only when its fx item
                    // name differs, ignoring case, from the previously kept one, so fx items A, A,
                    // B, a keep the first A, then B, then a.
                    for (int i = 0; i < paramArr.length; i++) {
                        if (paramArr[i].isFxParameter == true
                                && !fxItemName
                                        .equalsIgnoreCase(paramArr[i].fxItemName)) {
                            fxItemName = paramArr[i].fxItemName;
                            p = new Parameter(paramArr[i].fxItemName + "."
                                    + paramArr[i].name, paramArr[i].value);
                            // Carries over the fx item name, framework URL and charset onto the
                            // renamed entry.
                            p.fxItemName = fxItemName;
                            p.frameworkURL = paramArr[i].frameworkURL;
                            p.paramcharSet = paramArr[i].paramcharSet;
                            vec.add(p);
                        }
                    }
                }
                paramArr = new Parameter[vec.size()];
                vec.copyInto(paramArr);
                break;
            default:
                // An unlisted type is refused after the session state update but before anything
                // is written.
                throw new OZCPException(10903000,
                        "Requested service is not supported in this version");
            }

            response.setParameters(paramArr);
            response.write(out);
        } catch (IOException ex) {
            cat.error("Exception occured during fetching", ex);
            throw new OZCPException(10901000, ex.getMessage());
        } catch (OZRepositoryException ex) {
            cat.error("Exception occured during fetching", ex);
            throw new OZCPException(ex.getErrorCode(), ex.getMessage());
        } catch (OZBindException ex) {
            cat.error("Exception occured during fetching", ex);
            throw new OZCPException(ex.getErrorCode(), ex.getMessage());
        }
    }
}
