/*
 * Turns an XML task asset into an interactive exercise and keeps each user's answers for it on
 * disk. loadTask parses the single game element into a tree of positioned nodes, each with a view
 * added to the layout passed in, then links groups, radios, checkboxes, hits, sprites, drop
 * targets and feedback images by matching ids. Button clicks come back through onClick and drive
 * checking, hints, help panels and restart, all working on the checkables list filled at the end
 * of loading. saveAndClear writes the node states and check mode to one XML file per task, and
 * loadStateForNodes replays them after a load. generateStateFile merges a product's task files
 * into one file, splitStateFile writes such a file back out per task, and buildResultsXml builds a
 * results summary from saved states and counters.
 */
package pl.caltenex.ebooki.task.node;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.caltenex.ebooki.ProductionBookShelfActivity;
import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.EbookPackage;
import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.api.LoginRequest;
import pl.caltenex.ebooki.database.TaskCounters;
import pl.caltenex.ebooki.sync.SelectedPage;
import pl.caltenex.ebooki.task.view.Answerable;
import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.task.view.AudioPlayerView;
import pl.caltenex.ebooki.task.view.BackgroundView;
import pl.caltenex.ebooki.task.view.BackgroundView2;
import pl.caltenex.ebooki.task.view.CheckboxView;
import pl.caltenex.ebooki.task.view.ClickableButtonView;
import pl.caltenex.ebooki.task.view.DragView;
import pl.caltenex.ebooki.task.view.DropDownView;
import pl.caltenex.ebooki.task.view.HitAreaView;
import pl.caltenex.ebooki.task.view.HotAreaView;
import pl.caltenex.ebooki.task.view.PageView;
import pl.caltenex.ebooki.task.view.PointView;
import pl.caltenex.ebooki.task.view.RingView;
import pl.caltenex.ebooki.task.view.ScaledBarView;
import pl.caltenex.ebooki.task.view.ScrollContainerView;
import pl.caltenex.ebooki.task.view.SimpleView;
import pl.caltenex.ebooki.task.view.SlideShowView;
import pl.caltenex.ebooki.task.view.SpriteView;
import pl.caltenex.ebooki.task.view.TaskView;
import pl.caltenex.ebooki.task.view.TextInputView;
import pl.caltenex.ebooki.task.view.ToggleView;
import pl.caltenex.ebooki.task.view.VideoPlayerView;
import pl.caltenex.ebooki.task.view.ViewBinder;

public final class TaskLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * Answerable nodes of the loaded tree in depth-first order, filled at the end of loadTask and
     * cleared by saveAndClear; check, hint, restart, single_help and isTaskSolved all walk this
     * list.
     */
    Vector checkables = new Vector();
    /**
     * Blank nodes in depth-first tree order, the order nextBlank steps through.
     */
    Vector blanks = new Vector();
    /**
     * Size read from the game element's width and height attributes and given to the root node.
     */
    private double width;
    private double height;
    /**
     * Layout that hosts the root TaskView; every parsed child view is added below it.
     */
    private RelativeLayout layout;
    private DragView dragView;
    /**
     * Set once checkAnswers has run and cleared by toggleHint, restart and saveAndClear; saved as
     * the task's check mode when hinted is false.
     */
    private boolean checked;
    private boolean hinted;
    /**
     * Null whenever no task is loaded; most instance methods read its view or name and expect a
     * loaded task.
     */
    private PositionedNode root;
    /**
     * Counter for generated ids, reset to 0 by saveAndClear, so the generated ids of each loaded
     * task start again at "0".
     */
    private int autoId;
    /**
     * Milliseconds set by markStartTime and read by sendTaskTime.
     */
    private long startTime;
    /**
     * Help nodes in parse order; the dialog button case searches it by name.
     */
    private Vector helps = new Vector();

    /**
     * Points to the layout whose task is loaded: set in loadTask before parsing starts, reset to
     * null by saveAndClear.
     */
    private static TaskLayout current = null;

    public static TaskLayout getCurrent() {
        return current;
    }

    public TaskLayout(Context context, RelativeLayout relativeLayout, DragView dragView) {
        super(context);
        this.layout = relativeLayout;
        this.dragView = dragView;
    }

    /**
     * Shared ending of every state file name; the listing methods find and strip it to get back
     * the rest of the name.
     */
    public static String getStateFileSuffix() {
        return ".bin.state";
    }

    /**
     * Per-task file name is the packageId config value, the task id and the client login joined
     * with no separator, then the suffix; for packageId "P", id "t1" and login "u" this gives
     * <files dir>/Pt1u.bin.state.
     */
    private static String statePathFor(Context ctx, String id) {
        String uid = SplashActivity.getConfig("packageId") + id + ProductionBookShelfActivity.getClientLogin(ctx);
        String name = TaskLayout.getFilesPrefix(ctx) + uid + getStateFileSuffix();
        return name;
    }

    /**
     * The trailing slash lets callers append a bare file name to the absolute files directory.
     */
    public static String getFilesPrefix(Context ctx) {
        String prefix = ctx.getFilesDir().getAbsolutePath() + "/";
        return prefix;
    }

    public static String encodeName(String name) {
        return name;
    }

    /**
     * Must run before the tree is replaced: it saves the loaded task's state and then resets every
     * per-task field. loadTask calls it first, so loading a new task stores the previous one. Any
     * exception while saving is printed and swallowed, so the clearing below always happens, and
     * with no root nothing is saved.
     */
    public final void saveAndClear() {
        if (root != null) {
            AppUtils.logDebug("Task: saveStateForNodes() start");
            try {
                NodeAttributes states = new NodeAttributes();
                Vector nodes = new Vector();
                // Gathers the root and all descendants so each node's state is looked at once.
                collectNodes(root, nodes);
                Iterator it = nodes.iterator();
                while (it.hasNext()) {
                    Node2 n = (Node2) it.next();
                    AppUtils.logDebug("Task: saveStateForNodes() node:" + n.getName2());
                    NodeStateBean st = n.getState2();
                    if (st != null) {
                        AppUtils.logDebug("Task: saveStateForNodes() adding!");
                        // Nodes whose state is null are left out of the file, so loadStateForNodes
                        // leaves them with their parsed state.
                        states.put(n.getName2(), st);
                    }
                }
                // Hint takes precedence: with both flags true the saved mode is "hint". The chosen
                // string goes through CheckState.valueOf, so it must match a constant name
                // exactly.
                String ckeckState = "normal";
                if (hinted) {
                    ckeckState = "hint";
                } else if (checked) {
                    ckeckState = "checked";
                }
                states.setOwner(CheckState.valueOf(ckeckState));
                // The solved flag is computed from checkables before they are cleared below; the
                // file is named after the root's name, which is the game element's id.
                saveState(states, getContext(), root.getName2(), this.isTaskSolved());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            AppUtils.logDebug("Task: saveStateForNodes() end");
        }

        // Resetting autoId means generated ids of the next task repeat those of this one.
        autoId = 0;
        hinted = false;
        checked = false;
        if (checkables != null) checkables.clear();
        if (blanks != null) blanks.clear();
        if (dragView != null) dragView.clear();
        if (helps != null) helps.clear();
        // The root is disposed before the reference is dropped, and current is cleared so
        // getCurrent returns null until the next load.
        if (root != null) {
            root.dispose();
            root = null;
        }
        current = null;
    }

    /**
     * Merged file name holds only the packageId config value and the suffix, with no task id or
     * login, so it is shared by every task of that package on this device.
     */
    static public String getTaskStateFilePath(Context ctx) {
        String uid = SplashActivity.getConfig("packageId");
        String name = TaskLayout.getFilesPrefix(ctx) + uid + getStateFileSuffix();
        System.out.println("....................getTaskStateFilePath " + name);
        return name;
    }

    /**
     * Merges all per-task state files of productCode into one TaskStates document written to
     * getTaskStateFilePath. Each matched file is read back through loadState and becomes a
     * TaskState element with one Item per node state. Returns the newest last-modified time of the
     * included files, or null when none was included; in that case no merged file remains.
     */
    static public Date generateStateFile(Context ctx, String productCode) throws IOException, ParserConfigurationException, TransformerException {
        AppUtils.logDebug("Task: generateStateFileAndGetPath: start.......");
        File f = new File(getTaskStateFilePath(ctx));
        AppUtils.logDebug("Task: generateStateFileAndGetPath: ......." + f.getAbsolutePath());

        // The old merged file is removed before the directory is listed, so it cannot be read back
        // as a task's own file.
        if (f.exists()) {
            f.delete();
        }

        String dir = getFilesPrefix(ctx);
        File dirFile = new File(dir);

        // With no matching files the method returns null right away, after the old merged file has
        // already been deleted.
        File list[] = dirFile.listFiles(new StateFileFilter(productCode));
        Date taskSolutionDate = null;
        if (list.length == 0) {
            return null;
        } else {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;
            builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();

            Element root = document.createElement("TaskStates");

            document.appendChild(root);

            int idCount = 0;
            for (int i = 0; i < list.length; i++) {
                File file = list[i];

                String name = file.getName();
                //bin.state
                int stateNdx = name.indexOf(getStateFileSuffix());
                // Names without the state suffix are skipped.
                if (stateNdx == -1) {
                    continue;
                } else {
                    name = name.substring(0, stateNdx);
                    int productCodeIndex = name.indexOf(productCode);

                    // Only names that start exactly with productCode are used; productCode is
                    // stripped and the id is taken from what remains.
                    if (productCodeIndex == 0) {
                        name = name.substring(productCode.length());
                        // The id is whatever lies between productCode and the last login-length
                        // characters; for productCode "P", login "u" and file "Pt1u.bin.state",
                        // "Pt1u" becomes "t1u" and then "t1". loadState rebuilds the path from the
                        // packageId config value, so the file is found again only when that value
                        // equals productCode.
                        String id = name.substring(0, name.length() - ProductionBookShelfActivity.getClientLogin(ctx).length());
                        AppUtils.logDebug("TaskID found:" + id);

                        NodeAttributes states = null;
                        try {
                            states = loadState(ctx, id);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Tasks with no readable state do not count toward idCount, and no element
                        // is created for them.
                        if (states == null || states.size() == 0) {
                            continue;
                        }
                        // Counts included tasks; if it stays zero the method returns null without
                        // writing a file.
                        idCount++;

                        Element taskState = document.createElement("TaskState");
                        root.appendChild(taskState);

                        taskState.setAttribute("taskId", id);
                        // Uses the same attribute and Item layout that saveState writes for one
                        // task, which is what lets splitStateFile write each task back out.
                        taskState.setAttribute("state", states.getOwner().toString());
                        taskState.setAttribute("taskSolved", Boolean.toString(states.isEnabled()));

                        Iterator iterator = states.values().iterator();
                        while (iterator.hasNext()) {
                            NodeStateBean nodeStateBean = (NodeStateBean) iterator.next();

                            Element item = document.createElement("Item");
                            item.setAttribute("id", nodeStateBean.id);
                            item.setAttribute("value", nodeStateBean.value);
                            item.setAttribute("state", nodeStateBean.state.toString());

                            taskState.appendChild(item);
                        }

                        // Keeps the latest timestamp: files modified at 1000 and 5000 milliseconds
                        // give a result of 5000.
                        Date fileDate = new Date(file.lastModified());
                        if (taskSolutionDate == null || fileDate.after(taskSolutionDate)) {
                            taskSolutionDate = fileDate;
                        }
                    }
                }
            }

            if (idCount == 0) {
                return null;
            }

            // The TaskStates element and its subtree are serialised with indentation;
            // parseCleanedXml collapses that whitespace again when the file is read.
            String str = toXmlString(root);

            File createdFile = new File(getTaskStateFilePath(ctx));
            if (createdFile.exists()) {
                createdFile.delete();
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(new File(getTaskStateFilePath(ctx)));
                // Written as UTF-8, the encoding readXmlText expects when the file is parsed
                // again.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "utf8"), 8 * 1024);

                writer.write(str);

                // Close the writer as soon as the buffer is read.
                writer.close();
            } finally {
                // Also closes the file stream if the writer was never closed. If opening threw,
                // the stream is null, the close fails inside the catch and is ignored, and the
                // exception from opening propagates.
                try {
                    fileOutputStream.close();
                } catch (Exception ex) {
                    // Do nothing.
                }
            }

            AppUtils.logDebug("Task: saveState: end ");
        }

        return taskSolutionDate;
    }

    /**
     * Fills the SelectedPage entries in results in place from saved state files named after key,
     * then serialises every entry, matched or not, into a multiEdukacja element with one task
     * element each. A page without a matching file keeps its current values. Returns an empty
     * string when results is empty.
     */
    public static String buildResultsXml(Context context, String key, Vector results) {
        AppUtils.logDebug("Task: fillInStateFileResults: start.......");

        String dir = getFilesPrefix(context);
        File dirFile = new File(dir);
        File list[] = dirFile.listFiles(new StateFileFilterCopy(key));
        for (int i = 0; i < list.length; i++) {
            File file = list[i];
            String name = file.getName();
            //bin.state
            int stateNdx = name.indexOf(getStateFileSuffix());
            if (stateNdx == -1) {
                continue;
            } else {
                name = name.substring(0, stateNdx);
                int idxProductCode = name.indexOf(key);

                // Names must start with key itself; a key found later in the name does not count.
                if (idxProductCode == 0) {
                    // The id is everything between key and the client login that ends a task's own
                    // file name. It must equal a page id in results, otherwise the file is skipped
                    // (the merged file, named by key alone, among them).
                    String id = name.substring(key.length());
                    // Adding to an empty string makes login a non-null string, so endsWith below
                    // is never given null.
                    String login = "" + ProductionBookShelfActivity.getClientLogin(context);
                    // For key "P", login "u" and file name "Pt1u", the id goes from "t1u" to "t1";
                    // a name not ending in the login keeps its tail.
                    if (id.endsWith(login)) id = id.substring(0, id.length() - login.length());
                    AppUtils.logDebug("TaskID found:" + id);

                    SelectedPage sp = null;
                    //szukam SelectedPage w backetcie
                    Iterator spIt = results.iterator();
                    while (spIt.hasNext()) {
                        SelectedPage selectedPage = (SelectedPage) spIt.next();
                        // The loop has no break, so when several pages share the id the last one
                        // is filled.
                        if (selectedPage.getPageId().compareTo(id) == 0) sp = selectedPage;
                    }

                    if (sp == null) {
                        System.out.println("Couldnt find task with id:" + id);
                        continue;
                    }

                    NodeAttributes states = null;
                    try {
                        states = loadState(context, id);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (states == null || states.size() == 0) {
                        continue;
                    }

                    // Offset and selected come first from the saved state and stay so unless
                    // counters are found below.
                    sp.setOffset(states.getOffset());
                    sp.setSelected(states.isEnabled());
                    String loginName = LoginRequest.getUserId(context);
                    String productCode = SplashActivity.getConfig("productCode");
                    // The one-element array lets CreateDatabaseTask hand back its result. It is
                    // read right after execute(); counters are applied only when res[0] is already
                    // set by then, otherwise the values from the saved state remain.
                    final TaskCounters[] res = new TaskCounters[1];
                    res[0] = null;


                    final Context ctx = context;
                    CreateDatabaseTask task = new CreateDatabaseTask(ctx, loginName, productCode, id, res);
                    task.execute();
                    if (res[0] != null) {
                        // Milliseconds spent go into the offset and the reset count into the page
                        // number; the output below writes them as timeSpent and resetCount.
                        sp.setOffset(res[0].getMillisecondsSpent());
                        sp.setPageNumber((int) res[0].getResetCount());
                    }
                }
            }
        }

        // Checked after the file pass, so an empty list returns "" without output even if files
        // were read.
        if (results.isEmpty()) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        sb.append("<multiEdukacja>");
        Iterator spIt = results.iterator();
        while (spIt.hasNext()) {
            SelectedPage page = (SelectedPage) spIt.next();

            sb.append("<task");
            sb.append(" title=\"");
            sb.append(escapeXml(page.getPageName()));
            sb.append("\" id=\"");
            sb.append(escapeXml(page.getPageId()));
            sb.append("\" timeSpent=\"");
            // Offset is in milliseconds when counters were applied, so dividing by 1000 gives
            // seconds.
            sb.append(page.getOffset() / 1000);
            sb.append("\" resetCount=\"");
            sb.append(page.getPageNumber());
            sb.append("\" correct=\"");
            // Solved tasks are written as "1" and others as "0", taken from the taskSolved flag of
            // the saved state.
            sb.append(page.isSelected() ? "1" : "0");
            sb.append("\"/>");
        }
        sb.append("</multiEdukacja>");

        String res = sb.toString();
        return res;
    }

    // Escapes text for use inside a double-quoted XML attribute.
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // & must be replaced first; otherwise the & of the entities added afterwards would be
        // escaped again. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null text
        // stays null, and StringBuffer.append then writes "null".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Reads the state file of one task, located by statePathFor, and returns its node states keyed
     * by item id plus its check mode and solved flag. Any failure, such as a missing file, bad
     * XML, zero or several TaskState elements or an unknown state name, is printed and swallowed,
     * so the result is never null but may be empty or partly filled.
     */
    static private NodeAttributes loadState(Context ctx, String id) {
        NodeAttributes result = new NodeAttributes();
        AppUtils.logDebug("Task: loadState: start");
        try {
            String path = statePathFor(ctx, id);
            AppUtils.logDebug("Task: loadState: start: settings file exists.......?:" + path + "  " + new File(path).exists());
            // A missing file throws here and is caught below; parseCleanedXml closes the stream on
            // every path.
            FileInputStream is = new FileInputStream(path);
            Document document = parseCleanedXml(is);
            NodeList taskStateResult = document.getElementsByTagName("TaskState");
            Element taskState = null;
            // Exactly one TaskState element is accepted; anything else throws a NodeException,
            // which the catch below turns into an empty result.
            if ((taskStateResult == null) || (taskStateResult.getLength() == 0)) {
                throw new NodeException("Can't find task state root node!");
            } else if (taskStateResult.getLength() > 1) {
                throw new NodeException("Found more than one task state root nodes!");
            } else {
                taskState = (Element) taskStateResult.item(0);
            }
            AppUtils.logDebug("Task: loadState: taskState:" + taskState);


            String taskId = BookUtils.parseMandatoryString(taskState, "TaskState", "taskId");
            // Files without a taskSolved attribute count as unsolved.
            String taskSolvedS = getOptionalString(taskState, "TaskState", "taskSolved", Boolean.toString(false));
            // The solved flag is set before the id comparison, so a file storing another taskId
            // still gives its solved flag but no check mode or items.
            result.setEnabled(Boolean.parseBoolean(taskSolvedS));
            String state = BookUtils.parseMandatoryString(taskState, "TaskState", "state");
            AppUtils.logDebug("Task: loadState: id" + taskId + " state:" + state);

            // The stored taskId must equal the requested id exactly.
            if (taskId.compareTo(id) == 0) {
                AppUtils.logDebug("Task: loadState: found Task State!");
                // CheckState.valueOf throws for an unknown name, which ends reading with the items
                // loaded so far.
                result.setOwner(CheckState.valueOf(state));

                NodeList taskStateItems = taskState.getElementsByTagName("Item");
                AppUtils.logDebug("Task: loadState: found Task State!: taskStateItems:" + taskStateItems);
                AppUtils.logDebug("Task: loadState: found Task State!: taskStateItems.length:" + taskStateItems.getLength());
                // Every Item needs id, value and state attributes; the id is the node name that
                // saveAndClear used as the key.
                for (int i = 0; i < taskStateItems.getLength(); i++) {
                    Element taskStateItem = (Element) taskStateItems.item(i);
                    taskId = BookUtils.parseMandatoryString(taskStateItem, "Item", "id");
                    String chapterId = BookUtils.parseMandatoryString(taskStateItem, "Item", "value");
                    state = BookUtils.parseMandatoryString(taskStateItem, "Item", "state");

                    NodeStateBean nodeState = new NodeStateBean(taskId, chapterId, state);
                    AppUtils.logDebug("Task: loadState: found Task State!: item Id:" + taskId + " value:" + chapterId + " state:" + state);
                    result.put(taskId, nodeState);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        AppUtils.logDebug("Task: loadState: end " + result.size());
        return result;
    }


    /**
     * Writes each TaskState of a merged state file at path back out as its own per-task file
     * through saveState. Unlike loadState, the Item state attribute is optional here and no id is
     * compared. An exception stops the loop and is printed, so tasks written before it keep their
     * new files and later ones are not written.
     */
    static public void splitStateFile(Context ctx, String path) {
        AppUtils.logDebug("Task: splitStateFileIntoSmallerOnes: start:" + path);
        try {
            AppUtils.logDebug("Task: splitStateFileIntoSmallerOnes: start: settings file exists?:" + new File(path).exists());
            FileInputStream is = new FileInputStream(path);
            Document document = parseCleanedXml(is);
            NodeList taskStatesResult = document.getElementsByTagName("TaskStates");
            Element taskStates = null;
            if ((taskStatesResult == null) || (taskStatesResult.getLength() == 0)) {
                throw new NodeException("Can't find task state root node!");
            } else if (taskStatesResult.getLength() > 1) {
                throw new NodeException("Found more than one task state root nodes!");
            } else {
                taskStates = (Element) taskStatesResult.item(0);
            }
            // getElementsByTagName searches all descendants, so TaskState elements at any depth
            // under TaskStates are included.
            NodeList taskStateResult = taskStates.getElementsByTagName("TaskState");
            AppUtils.logDebug("Task: splitStateFileIntoSmallerOnes: taskStates count:" + taskStateResult.getLength());

            for (int k = 0; k < taskStateResult.getLength(); k++) {

                NodeAttributes result = new NodeAttributes();

                Element taskState = (Element) taskStateResult.item(k);
                AppUtils.logDebug("Task: splitStateFileIntoSmallerOnes: taskState:" + taskState);

                // loginName holds the taskId attribute here and is passed to saveState as the task
                // id.
                String loginName = BookUtils.parseMandatoryString(taskState, "TaskState", "taskId");
                String taskSolved = getOptionalString(taskState, "TaskState", "taskSolved", Boolean.toString(false));
                String state = BookUtils.parseMandatoryString(taskState, "TaskState", "state");
                AppUtils.logDebug("Task: loadState: id" + loginName + " state:" + state);

                AppUtils.logDebug("Task: loadState: found Task State!");
                result.setOwner(CheckState.valueOf(state));

                NodeList taskStateItems = taskState.getElementsByTagName("Item");
                AppUtils.logDebug("Task: loadState: found Task State!: taskStateItems:" + taskStateItems);
                AppUtils.logDebug("Task: loadState: found Task State!: taskStateItems.length:" + taskStateItems.getLength());

                for (int i = 0; i < taskStateItems.getLength(); i++) {
                    Element taskStateItem = (Element) taskStateItems.item(i);
                    String taskId = BookUtils.parseMandatoryString(taskStateItem, "Item", "id");
                    String chapterId = BookUtils.parseMandatoryString(taskStateItem, "Item", "value");
                    state = BookUtils.parseOptionalString(taskStateItem, "Item", "state");

                    NodeStateBean nodeState = new NodeStateBean(taskId, chapterId, state);
                    AppUtils.logDebug("Task: loadState: found Task State!: item Id:" + taskId + " value:" + chapterId + " state:" + state);
                    result.put(taskId, nodeState);
                }

                // saveState replaces whatever per-task file existed for that id.
                saveState(result, ctx, loginName, Boolean.parseBoolean(taskSolved));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AppUtils.logDebug("Task: splitStateFileIntoSmallerOnes: end ");
    }


    /**
     * Writes one task's state to the file given by statePathFor. It reuses the TaskState element
     * of an existing readable file, or builds a new document when reading fails; either way all
     * old children are removed and one Item per state bean is added, with taskSolved, taskId and
     * state set on the element. Exceptions from building the document, serialising or writing
     * reach the caller.
     */
    static private void saveState(NodeAttributes attributes, Context ctx, String id, boolean taskSolved) throws IOException, ParserConfigurationException, TransformerException {
        AppUtils.logDebug("Task: saveState: start");
        String path = statePathFor(ctx, id);
        System.out.println("............saveState......." + path);
        Document document = null;
        Element taskState = null;

        InputStream is = null;
        // Read and parse errors are printed and swallowed; they leave document or taskState null,
        // which leads to a fresh document below.
        try {
            is = new FileInputStream(path);
            document = parseCleanedXml(is);

            NodeList taskStateResult = document.getElementsByTagName("TaskState");
            if ((taskStateResult == null) || (taskStateResult.getLength() == 0)) {
                throw new NodeException("Can't find task state root node!");
            } else if (taskStateResult.getLength() > 1) {
                throw new NodeException("Found more than one task state root nodes!");
            } else {
                taskState = (Element) taskStateResult.item(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    // Do nothing.
                }
            }
        }

        // Also covers a parsed file without exactly one TaskState, because taskState then stays
        // null.
        if (document == null || taskState == null) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;
            builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            taskState = document.createElement("TaskState");
            document.appendChild(taskState);
        }

        AppUtils.logDebug("Task: saveState: found state: " + taskState);

        // Remove all child nodes.
        while (taskState.getChildNodes().getLength() > 0) {
            taskState.removeChild(taskState.getFirstChild());
        }

        // Save it.
        Element taskState2 = taskState;
        // Existing attributes are overwritten, so a reused element always ends up with the current
        // values.
        taskState2.setAttribute("taskSolved", new Boolean(taskSolved).toString());
        taskState2.setAttribute("taskId", id);
        taskState2.setAttribute("state", attributes.getOwner().toString());
        Iterator iterator = attributes.values().iterator();
        while (iterator.hasNext()) {
            NodeStateBean nodeStateBean = (NodeStateBean) iterator.next();
            Element item = document.createElement("Item");
            item.setAttribute("id", nodeStateBean.id);
            item.setAttribute("value", nodeStateBean.value);
            item.setAttribute("state", nodeStateBean.state.toString());

            taskState2.appendChild(item);
        }

        // Only the TaskState element is serialised, so the written file has TaskState as its root,
        // which is what loadState looks up.
        String str = toXmlString(taskState2);

        File f = new File(path);
        // The delete result is only logged; if it fails, opening a FileOutputStream on the path
        // still truncates the file.
        if (f.exists()) {
            boolean del = f.delete();
            System.out.println("............saveState. delete state file......" + path + " del?" + del);
        }

        FileOutputStream fileOutputStream = null;
        File file = new File(path);
        try {
            fileOutputStream = new FileOutputStream(file);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "utf8"), 8 * 1024);
            writer.write(str);
            System.out.println("............saveState write......." + path + "  " + str);
            // Close the writer as soon as the buffer is read.
            writer.close();
        } finally {
            // As in generateStateFile, a failed open leaves the stream null and the close error is
            // ignored, so the open error propagates.
            try {
                fileOutputStream.close();
            } catch (Exception ex) {
                // Do nothing.
            }
        }

        AppUtils.logDebug("Task: saveState: end " + new File(path).length());
    }

    /**
     * An identity Transformer with indentation turns the node and its subtree into a string held
     * in a StringWriter.
     */
    static private String toXmlString(Node root) throws TransformerException {
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StreamResult result = new StreamResult(new StringWriter());
        transformer.transform(new DOMSource(root), result);
        String str = result.getWriter().toString();
        return str;
    }

    /**
     * Decodes the whole stream as UTF-8 one character at a time into a buffer. Any read or
     * decoding error becomes a NodeException. The stream is not closed here; parseCleanedXml
     * closes it.
     */
    private static String readXmlText(InputStream is) throws NodeException {
        AppUtils.logDebug("Task: readStringFromInputString: START==================================================");
        StringBuffer sb = new StringBuffer();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf8"), 8 * 1024);

            int read = -1;
            // read() returns -1 only at end of stream, so every decoded character is appended.
            while ((read = reader.read()) != -1) {
                sb.append((char) read);
            }
        } catch (Exception e) {
            throw new NodeException("IO Exception while reading xml source: " + e.getMessage());
        }
        AppUtils.logDebug("Task: readStringFromInputString: END==================================================");
        return sb.toString();
    }

    /**
     * Reads the whole stream as text, strips comments and collapses whitespace between tags, then
     * parses the result. After cleaning, elements that hold other elements have only element
     * children, which parseChildNodes and the other parse methods depend on when they cast every
     * child to Element. The given stream is closed on every path, including errors.
     */
    public static Document parseCleanedXml(InputStream is) throws NodeException {
        DocumentBuilder builder;
        Document document;
        try {
            String xml = readXmlText(is);
            AppUtils.logDebug("Task: clearXMLString: BEFORE==================================================");
            // (?s) lets the dot match line breaks, so comments over several lines are removed; the
            // lazy .*? stops at the first closing marker, so "<a/><!--x--><b/><!--y-->" becomes
            // "<a/><b/>".
            xml = xml.replaceAll("(?s)<!--.*?-->", "");
            // These four steps turn "<a>\n\t<b/>\n</a>" into "<a> <b/> </a>" and finally
            // "<a><b/></a>". Text content is squeezed the same way, so "a  b" inside an element
            // becomes "a b", and an element holding only spaces ends up with no text child.
            xml = xml.replaceAll("(\r\n|\n)", " ");
            xml = xml.replaceAll("[\\n\\t ]", " ");
            xml = xml.replaceAll("( )+", " ");
            xml = xml.replaceAll("> <", "><");
            AppUtils.logDebug("Task: clearXMLString: AFTER==================================================");

            System.out.println(xml);

            ByteArrayInputStream bais = null;
            try {
                // Re-encoding as UTF-8 matches the decoding in readXmlText.
                bais = new ByteArrayInputStream(xml.getBytes("UTF8"));
            } catch (Exception e) {
                throw new NodeException(e.getMessage());
            }

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setIgnoringComments(true);
            factory.setIgnoringElementContentWhitespace(true);
            try {
                builder = factory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                throw new NodeException("Error creating new DocumentBuilder: " + e.getMessage());
            }

            try {
                document = builder.parse(bais);
            } catch (IOException e) {
                throw new NodeException("IO Exception while parsing xml source: " + e.getMessage());
            } catch (SAXException e) {
                throw new NodeException("SAXException while parsing xml source: " + e.getMessage());
            }

            // normalize joins adjacent text nodes, so getFirstChild on an element with text
            // returns the whole text.
            document.getDocumentElement().normalize();
        } finally {
            // Closing the original stream here covers every exit, including NodeExceptions thrown
            // above.
            try {
                is.close();
            } catch (Exception e) {
            }
        }

        return document;
    }

    /**
     * Null whenever no task is loaded.
     */
    public final PositionedNode getRoot() {
        return root;
    }

    /**
     * Saves and clears any previous task, then builds a new one from an asset. Slashes in the path
     * become underscores to form the asset name, so "tasks/t1/task.xml" opens "tasks_t1_task.xml".
     * Parsing builds the node tree, and the passes after it link nodes by id; checkables and
     * blanks are filled last. Exceptions reach the caller after current has already been set to
     * this layout.
     */
    public final void loadTask(String resourcePath) throws IOException, NodeException {
        AppUtils.logDebug("Creating new Task for path:" + resourcePath);
        saveAndClear();

        // Set before parsing, so getCurrent returns this layout even while the tree is being
        // built.
        current = this;

        InputStream is = EbookPackage.getInstance().openAsset(resourcePath.replaceAll("/", "_"));

        // The part up to the last slash becomes the base path for resolving asset paths,
        // "tasks/t1/" in the example above; a path without a slash gives an empty base path.
        int ndx = resourcePath.lastIndexOf("/");
        if (ndx != -1) {
            String path = resourcePath.substring(0, ndx + 1);
            AppUtils.setBasePath(path);
        } else {
            AppUtils.setBasePath("");
        }
        Document document = parseCleanedXml(is);

        NodeList rootResult = document.getElementsByTagName("game");
        Element rootElement = null;
        RelativeLayout relativeLayout = layout;
        DragView dragView = this.dragView;
        // Exactly one game element must exist anywhere in the document.
        if ((rootResult == null) || (rootResult.getLength() == 0)) {
            throw new NodeException("Can't find task root node!");
        } else if (rootResult.getLength() > 1) {
            throw new NodeException("Found more than one root nodes!");
        } else {
            rootElement = (Element) rootResult.item(0);
        }

        // width, height and id are required; the id becomes the root's name and therefore the task
        // id used for state files, counters and timing.
        width = getRequiredDouble(rootElement, "game", "width");
        height = getRequiredDouble(rootElement, "game", "height");
        String id = BookUtils.parseMandatoryString(rootElement, "game", "id");

        root = new PositionedNode("root", id, width, height);
        // The TaskView is the view group into which parseChildNodes adds the top-level child
        // views.
        root.setView(new TaskView(relativeLayout.getContext(), root, relativeLayout, dragView));
        NodeList childNodes = rootElement.getChildNodes();
        // This layout is passed as the click listener, so top-level buttons report to onClick.
        parseChildNodes(root, childNodes, (RelativeLayout) root.getView(), dragView, this);

        Vector sprites = new Vector();

        AppUtils.logDebug("getSprites -------------------");
        collectSprites(root, sprites);

        AppUtils.logDebug("dragView -------------------");
        Vector hotAreas = new Vector();
        AppUtils.logDebug("getHotAreas -------------------");
        collectHotAreas(root, hotAreas, "");
        // Each visible sprite gets hotAreasSize - 1 replicate calls, one per hot area beyond the
        // first: with 3 hot areas and 2 visible sprites that is 4 calls, 2 each. With zero or one
        // hot area nothing is replicated.
        int hotAreasSize = hotAreas.size();
        AppUtils.logDebug("hotAreas.size() ------------------- " + hotAreas.size());
        Iterator it = sprites.iterator();
        while (it.hasNext()) {
            SpriteView v = (SpriteView) it.next();
            SpriteNode n = (SpriteNode) v.getModel();
            if (n.isVisible()) {
                for (int i = 0; i < hotAreasSize - 1; i++) {
                    AppUtils.logDebug("will replicate ------------------- " + n.getName2());
                    n.replicate();
                }
            }
        }

        // Sprites are gathered again so the drag view receives the set as it stands after
        // replication.
        AppUtils.logDebug("clean and get the list of sprites again -------------------");
        sprites.removeAllElements();
        collectSprites(root, sprites);

        AppUtils.logDebug("dragView -------------------");
        // The drag view gets every hot area as a drop target and every sprite view to drag.
        dragView.setDropTargets(hotAreas);
        dragView.setSprites(sprites);

        // Containers are gathered once here; all three typing passes below read this same list.
        Vector contNodes = new Vector();
        AppUtils.logDebug("getGroups -------------------");
        collectGroups(root, contNodes);

        Vector corrects = new Vector();
        AppUtils.logDebug("getCorrects -------------------");
        collectCorrects(root, corrects);

        Vector hitNodes = new Vector();
        AppUtils.logDebug("getHits -------------------");
        collectHits(root, hitNodes);

        AppUtils.logDebug("apply hit nodes -------------------");
        // Any container whose id equals a hit's "group" is typed RadioGroupNode. The radio and
        // checkbox passes below run afterwards, so if one id is used by several kinds, the
        // checkbox type (CopyNode) wins, then radio.
        it = contNodes.iterator();
        while (it.hasNext()) {
            ContainerNode ctn = (ContainerNode) it.next();
            String name2 = ctn.getName2();
            Iterator hit = hitNodes.iterator();
            while (hit.hasNext()) {
                HitNode hn = (HitNode) hit.next();
                // Every hit is compared and there is no break, so one matching hit is enough and
                // later matches set the same type again.
                if (hn.getKey().compareTo(name2) == 0) ctn.setNodeType(RadioGroupNode.class);
            }
        }

        Vector radioNodes = new Vector();
        AppUtils.logDebug("getRadios -------------------");
        collectRadios(root, radioNodes);

        AppUtils.logDebug("apply radio nodes -------------------");
        it = contNodes.iterator();
        while (it.hasNext()) {
            ContainerNode ctn = (ContainerNode) it.next();
            String name2 = ctn.getName2();
            Iterator radio = radioNodes.iterator();
            while (radio.hasNext()) {
                RadioNode rn = (RadioNode) radio.next();
                if (rn.getKey().compareTo(name2) == 0) ctn.setNodeType(RadioGroupNode2.class);
            }
        }

        Vector checkboxes = new Vector();
        AppUtils.logDebug("getCheckboxes -------------------");
        collectCheckboxes(root, checkboxes);

        AppUtils.logDebug("apply checkbox nodes -------------------");
        it = contNodes.iterator();
        while (it.hasNext()) {
            ContainerNode ctn = (ContainerNode) it.next();
            String name2 = ctn.getName2();
            Iterator checkbox = checkboxes.iterator();
            while (checkbox.hasNext()) {
                CheckboxNode cn = (CheckboxNode) checkbox.next();
                if (cn.getKey().compareTo(name2) == 0) ctn.setNodeType(CopyNode.class);
            }
        }

        // rebuildChildren runs on each container only after all three passes have set its final
        // type.
        it = contNodes.iterator();
        while (it.hasNext()) {
            ContainerNode ctn = (ContainerNode) it.next();
            ctn.rebuildChildren();
        }

        // collectGroups appends to contNodes, which still holds the containers gathered before
        // retyping; the source-point lookup below scans the list in that order and takes the first
        // match.
        collectGroups(root, contNodes);

        Vector pointEndNodes = new Vector();
        // The tree is searched again for CopyNode groups, and each gets as children the checkboxes
        // whose key equals its name.
        collectCheckboxGroups(root, pointEndNodes);

        it = pointEndNodes.iterator();
        while (it.hasNext()) {
            CopyNode pen = (CopyNode) it.next();
            String name2 = pen.getName2();
            Iterator checkbox = checkboxes.iterator();
            while (checkbox.hasNext()) {
                CheckboxNode cn = (CheckboxNode) checkbox.next();
                if (cn.getKey().compareTo(name2) == 0) pen.addChild(cn);
            }
        }

        Vector contNodes2 = new Vector();
        // Hits are attached in the same way to the RadioGroupNode groups whose name equals their
        // key.
        collectHitGroups(root, contNodes2);

        it = contNodes2.iterator();
        while (it.hasNext()) {
            RadioGroupNode ctn = (RadioGroupNode) it.next();
            String name2 = ctn.getName2();
            Iterator hit = hitNodes.iterator();
            while (hit.hasNext()) {
                HitNode hn = (HitNode) hit.next();
                if (hn.getKey().compareTo(name2) == 0) ctn.addChild(hn);
            }
        }

        Vector hitNodes2 = new Vector();
        // Radios are attached to the RadioGroupNode2 groups whose name equals their key.
        collectRadioGroups(root, hitNodes2);
        it = hitNodes2.iterator();
        while (it.hasNext()) {
            RadioGroupNode2 ctn = (RadioGroupNode2) it.next();
            String name2 = ctn.getName2();
            Iterator radio = radioNodes.iterator();
            while (radio.hasNext()) {
                RadioNode rn = (RadioNode) radio.next();
                if (rn.getKey().compareTo(name2) == 0) ctn.addChild(rn);
            }
        }

        Vector soureNodes = new Vector();
        AppUtils.logDebug("getSourcePointNodes -------------------");
        // A source point with an expected id takes the label of the first container named by that
        // id as its text; one with a null expected id keeps its text.
        collectSourcePoints(root, soureNodes);

        it = soureNodes.iterator();
        while (it.hasNext()) {
            SourcePointNode sn = (SourcePointNode) it.next();
            String expectedId = sn.getExpectedId();
            if (expectedId != null) {
                Iterator node = contNodes.iterator();
                while (node.hasNext()) {
                    ContainerNode cn = (ContainerNode) node.next();
                    if (expectedId.compareTo(cn.getName2()) == 0) {
                        String text = cn.getLabel();
                        sn.setText(text);
                        break;
                    }
                }
            }
        }

        Vector correctableNodes = new Vector();
        AppUtils.logDebug("getCorrectables -------------------");
        collectCorrectables(root, correctableNodes);

        // Each ViewBinder node with a label is bound to the view of the first correct element
        // whose id equals that label; labels that match nothing stay unbound.
        it = correctableNodes.iterator();
        while (it.hasNext()) {
            ViewBinder viewBinder = (ViewBinder) it.next();
            String label = viewBinder.getLabel();
            if (label != null) {
                Iterator correct = corrects.iterator();
                while (correct.hasNext()) {
                    BackgroundView cv = (BackgroundView) correct.next();
                    LinkNode ln = (LinkNode) cv.getModel();
                    if (label.compareTo(ln.getName2()) == 0) {
                        viewBinder.bindTo(cv);
                        break;
                    }
                }
            }
        }

        AppUtils.logDebug("getCheckables -------------------");
        // Filled last so both lists reflect the final tree; saveAndClear has already emptied them.
        collectCheckables(root, checkables);
        collectBlanks(root, blanks);
    }

    /**
     * Returns the next blank after currentNode in tree order whose answer is not shown, skipping
     * shown ones. For blanks [A, B, C] with B's answer shown, nextBlank(A) returns C. Returns null
     * when currentNode is not in the list, is the last one, or every later blank shows its answer.
     */
    public final BlankNode nextBlank(BlankNode currentNode) {
        int ndx = blanks.indexOf(currentNode);
        if (ndx == -1) return null;
        if (ndx == blanks.size() - 1) return null;

        for (int i = ndx + 1; i < blanks.size(); i++) {
            BlankNode tn = (BlankNode) blanks.elementAt(i);
            if (tn.isAnswerShown()) continue;
            else return tn;
        }
        return null;
    }

    /**
     * Requires a loaded root. Saved states are matched to nodes by name, and nodes without a saved
     * entry keep their parsed state. The saved check mode is replayed, which works because a fresh
     * load leaves both flags false: hint mode first, so the nodes' own hint states, restored after
     * it, keep the user's answers under the hints.
     */
    public final void loadStateForNodes() {
        // Depends on root; the saved file is found by the root's name through loadState.
        AppUtils.logDebug("Task: loadStateForNodes() start");
        String id = root.getName2();
        NodeAttributes states = loadState(getContext(), id);
        if (states.getOwner() == CheckState.hint) {
            this.toggleHint();
        }

        Vector nodes = new Vector();
        collectNodes(root, nodes);
        Iterator it = nodes.iterator();
        while (it.hasNext()) {
            Node2 n = (Node2) it.next();
            AppUtils.logDebug("Task: loadStateForNodes() node:" + n.getName2());
            if (n != null) {
                NodeStateBean st = (NodeStateBean) states.get(n.getName2());
                if (st != null) {
                    AppUtils.logDebug("Task: loadStateForNodes() loading state! " + st + " for " + n.getName2());
                    n.setState2(st);
                }

            }
        }

        // Checked mode is replayed after the node states are restored, so the check runs on the
        // user's restored answers.
        if (states.getOwner() == CheckState.checked) {
            this.checkAnswers();
        }

        AppUtils.logDebug("Task: loadStateForNodes() end");
    }

    /**
     * True only if every checkable reports a correct answer; it stops at the first wrong one, and
     * an empty list counts as solved.
     */
    private boolean isTaskSolved() {
        System.out.println("isTaskSolved");
        Iterator checkable = checkables.iterator();
        while (checkable.hasNext()) {
            Answerable answerable = (Answerable) checkable.next();
            if (answerable.isCorrect()) {
                System.out.println("isTaskSolved " + answerable.getId() + "  answer correct");
                continue;
            } else {
                System.out.println("isTaskSolved " + answerable.getId() + "  answer not correct");
                return false;
            }
        }
        return true;
    }

    /**
     * Requires a loaded root. The root's TaskView becomes the drag view's scene and its help view
     * is cleared before the landscape layout runs; without a drag view both of those steps are
     * skipped.
     */
    public final void setRootFlagA(int globalOrientationFlag, boolean rotationFlag) {
        if (dragView != null) {
            dragView.setScene((TaskView) root.getView());
            ((TaskView) root.getView()).setHelpView(null);
        }
        ((TaskView) root.getView()).layoutForLandscape(globalOrientationFlag, rotationFlag);
    }

    /**
     * Same steps as setRootFlagA, ending in the portrait layout instead.
     */
    public final void setRootFlagB(int globalOrientationFlag, boolean rotationFlag) {
        if (dragView != null) {
            dragView.setScene((TaskView) root.getView());
            ((TaskView) root.getView()).setHelpView(null);
        }
        ((TaskView) root.getView()).layoutForPortrait(globalOrientationFlag, rotationFlag);
    }

    /**
     * Stops playback on every audio player in the loaded tree; requires a loaded root.
     */
    public final void refreshSoundViews() {
        Vector viewColl = new Vector();
        collectSounds(root, viewColl);
        Iterator iters = viewColl.iterator();
        while (iters.hasNext()) {
            AudioPlayerView ae = (AudioPlayerView) iters.next();
            ae.stopPlayback();
        }
    }

    /**
     * Pre-order walk: a node is added before its children, so the root comes first.
     */
    private void collectNodes(Node2 startNode, Vector collReference) {
        collReference.add(startNode);
        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) collectNodes((Node2) it.next(), collReference);
    }

    private void collectSounds(Node2 startNode, Vector collReference) {
        // Every SoundNode gets an AudioPlayerView in parseChildNodes, which makes this cast hold
        // for parsed trees.
        if (startNode instanceof SoundNode) {
            View view = startNode.getView();
            collReference.add((AudioPlayerView) view);
        }

        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) collectSounds((Node2) it.next(), collReference);
    }

    private void collectCorrectables(Node2 startNode, Vector collReference) {
        // Collects the nodes themselves, which are matched by label against correct views at the
        // end of loadTask.
        if (startNode instanceof ViewBinder) collReference.add((ViewBinder) startNode);

        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) collectCorrectables((Node2) it.next(), collReference);
    }

    private void collectImages(Node2 startNode, Vector collReference) {
        if (startNode instanceof ImageNode) collReference.add((ImageNode) startNode);

        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) collectImages((Node2) it.next(), collReference);
    }


    private void collectBlanks(Node2 startNode, Vector collReference) {
        if (startNode instanceof BlankNode) collReference.add((BlankNode) startNode);

        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) collectBlanks((Node2) it.next(), collReference);
    }

    /**
     * A crossword's fields are answered through their group, so only the group is collected.
     */
    private void collectCheckables(Node2 startNode, Vector collReference) {
        if (startNode instanceof Answerable && !(startNode instanceof CrossFieldNode)) collReference.add((Answerable) startNode);

        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) collectCheckables((Node2) it.next(), collReference);
    }

    private void collectSprites(Node2 startNode, Vector collReference) {
        // Collects the sprite views, not the nodes; loadTask reads the node back through getModel.
        if (startNode instanceof SpriteNode) collReference.add((SpriteView) startNode.getView());

        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) collectSprites((Node2) it.next(), collReference);
    }


    private void collectCorrects(Node2 startNode, Vector collReference) {
        // Collects the views of correct elements, which are the ones bound by label and brought to
        // front after checking or hinting.
        if (startNode instanceof LinkNode)
            collReference.add((BackgroundView) startNode.getView());

        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) collectCorrects((Node2) it.next(), collReference);
    }

    private void collectCheckboxes(Node2 startNode, Vector collReference) {
        if (startNode instanceof CheckboxNode) collReference.add((CheckboxNode) startNode);

        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) collectCheckboxes((Node2) it.next(), collReference);
    }


    private void collectHits(Node2 startNode, Vector collReference) {
        if (startNode instanceof HitNode) collReference.add((HitNode) startNode);

        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) collectHits((Node2) it.next(), collReference);
    }


    private void collectRadios(Node2 startNode, Vector collReference) {
        if (startNode instanceof RadioNode) collReference.add((RadioNode) startNode);

        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) collectRadios((Node2) it.next(), collReference);
    }


    private void collectSourcePoints(Node2 startNode, Vector collReference) {
        if (startNode instanceof SourcePointNode) collReference.add((SourcePointNode) startNode);

        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) collectSourcePoints((Node2) it.next(), collReference);
    }


    private void collectGroups(Node2 startNode, Vector collReference) {
        // instanceof also matches any subclass of ContainerNode.
        if (startNode instanceof ContainerNode) collReference.add((ContainerNode) startNode);

        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) collectGroups((Node2) it.next(), collReference);
    }

    private void collectRadioGroups(Node2 startNode, Vector collReference) {
        if (startNode instanceof RadioGroupNode2) collReference.add((RadioGroupNode2) startNode);

        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) collectRadioGroups((Node2) it.next(), collReference);
    }

    private void collectHitGroups(Node2 startNode, Vector collReference) {
        if (startNode instanceof RadioGroupNode) collReference.add((RadioGroupNode) startNode);

        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) collectHitGroups((Node2) it.next(), collReference);
    }

    private void collectCheckboxGroups(Node2 startNode, Vector collReference) {
        if (startNode instanceof CopyNode) collReference.add((CopyNode) startNode);

        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) collectCheckboxGroups((Node2) it.next(), collReference);
    }

    /**
     * Collects the views of hot-area nodes in depth-first order; marg only indents the log text
     * and grows by one space per level.
     */
    private void collectHotAreas(Node2 startNode, Vector collReference, String marg) {
        AppUtils.logDebug(marg + "getHotAreas x " + startNode.getName2());
        if (startNode instanceof HotAreaNode) {
            collReference.add((HotAreaView) startNode.getView());
            AppUtils.logDebug(marg + "xxx getHotAreas 1 ==== " + startNode.getName2());
            // The walk up to the top ancestor only logs names and does not change the result.
            Node2 node = startNode;
            while (node.getParent() != null) {
                node = node.getParent();
                AppUtils.logDebug("xxx to parent getHotAreas 1 " + node.getName2());
            }
            AppUtils.logDebug("xxx getHotAreas 1 ==== end");
        }

        AppUtils.logDebug(marg + "getHotAreas 2 " + startNode.getName2() + "  children count " + startNode.getChildren().size());
        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) collectHotAreas((Node2) it.next(), collReference, marg + " ");
    }

    /**
     * Walks the child elements in document order and, for each known tag, reads its attributes,
     * builds the node, adds it to parent and adds its view to viewGroup. A sound or scrollArea
     * element recurses with its own view as the new view group. script elements are skipped, and
     * any other tag throws a NodeException that ends the whole load.
     */
    private void parseChildNodes(Node2 parent, NodeList childNodes,
                                 RelativeLayout viewGroup, DragView dragView,
                                 OnClickListener onClickListener) throws NodeException {
        for (int i = 0; i < childNodes.getLength(); i++) {
            AppUtils.logDebug("parseChildNodes, node: " + childNodes.item(i).getNodeName());

            // Every child is cast to Element, which holds because parseCleanedXml leaves no
            // whitespace text between tags.
            Element childElement = (Element) childNodes.item(i);
            if (tagEquals(childElement.getNodeName(), "image")) {
                double x = getRequiredDouble(childElement, "image", "x");
                double y = getRequiredDouble(childElement, "image", "y");
                double width = getRequiredDouble(childElement, "image", "width");
                double height = getRequiredDouble(childElement, "image", "height");
                String path = BookUtils.parseMandatoryString(childElement, "image", "path");
                // The default argument is evaluated before the call, so the counter advances even
                // when an id is given: of two images, the first with id "a" and the second
                // without, the second gets "1".
                String id = getOptionalString(childElement, "image", "id", nextAutoId("image"));

                ImageNode imageNode = new ImageNode(parent, id, x, y, width, height, path);
                parent.addChild(imageNode);

                try {
                    viewGroup.addView(new BackgroundView2(viewGroup.getContext(), imageNode));
                } catch (IOException e) {
                    throw new NodeException("IOException while creating Image from path " + path);
                }
            } else if (tagEquals(childElement.getNodeName(), "movie")) {
                // A movie never reads an id attribute and always takes a generated id; its path is
                // resolved against the base path set in loadTask.
                double x = getRequiredDouble(childElement, "movie", "x");
                double y = getRequiredDouble(childElement, "movie", "y");
                double width = getRequiredDouble(childElement, "movie", "width");
                double height = getRequiredDouble(childElement, "movie", "height");
                String path = BookUtils.parseMandatoryString(childElement, "movie", "path");
                // autoPlay is false unless the attribute reads "true".
                boolean autoplay = getBooleanAttr(childElement, "movie", "autoPlay");

                String fullMoviePath = null;
                try {
                    fullMoviePath = AppUtils.resolvePath(path);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    throw new NodeException("Cannot resolve path " + path);
                }

                TextNode imageNode = new TextNode(parent, nextAutoId("movie"), x, y, width, height, fullMoviePath, autoplay);
                parent.addChild(imageNode);

                viewGroup.addView(new VideoPlayerView(viewGroup.getContext(), imageNode));

            } else if (tagEquals(childElement.getNodeName(), "button")) {
                double x = getRequiredDouble(childElement, "button", "x");
                double y = getRequiredDouble(childElement, "button", "y");
                double width = getRequiredDouble(childElement, "button", "width");
                double height = getRequiredDouble(childElement, "button", "height");
                String background = BookUtils.parseMandatoryString(childElement, "button", "background");
                String backgroundPressed = BookUtils.parseMandatoryString(childElement, "button", "background_pressed");
                String type = BookUtils.parseMandatoryString(childElement, "button", "type");
                // item_id names the image and checkables that a single_help button acts on; a
                // missing attribute leaves it null.
                String item_id = getOptionalString(childElement, "button", "item_id", null);
                String id = getOptionalString(childElement, "button", "id", nextAutoId("button"));
                String designedImagePath = getOptionalString(childElement, "button", "path", null);


                String toggleBg = getOptionalString(childElement, "button", "toggle_background", null);
                String toggleBgPressed = null;

                // toggle_background_pressed becomes mandatory only when toggle_background is
                // present.
                if (toggleBg != null) {
                    toggleBgPressed = BookUtils.parseMandatoryString(childElement, "button", "toggle_background_pressed");
                }
                ButtonNode buttonNode;
                try {
                    // An IllegalArgumentException from the ButtonNode constructor becomes a
                    // NodeException, so the load stops with a parse error.
                    buttonNode = new ButtonNode(parent, id, x, y, width, height, background, backgroundPressed,
                            type, item_id, designedImagePath, toggleBg, toggleBgPressed);
                    parent.addChild(buttonNode);
                } catch (IllegalArgumentException e) {
                    throw new NodeException("Illegal argument exception: " + e);
                }

                try {
                    // At top level the listener is this layout; inside a sound element it is that
                    // sound's AudioPlayerView.
                    viewGroup.addView(new ClickableButtonView(viewGroup.getContext(), buttonNode, onClickListener));
                } catch (IOException e) {
                    throw new NodeException("IOException while creating Button from path ");
                }
            } else if (tagEquals(childElement.getNodeName(), "progress_bar")) {
                double x = getRequiredDouble(childElement, "progress_bar", "x");
                double y = getRequiredDouble(childElement, "progress_bar", "y");
                double width = getRequiredDouble(childElement, "progress_bar", "width");
                double height = getRequiredDouble(childElement, "progress_bar", "height");
                String background = BookUtils.parseMandatoryString(childElement, "progress_bar", "background");
                String backgroundProgress = BookUtils.parseMandatoryString(childElement, "progress_bar", "background_progress");
                String id = getOptionalString(childElement, "progress_bar", "id", nextAutoId("progress_bar"));

                RangeNode rangeNode;
                try {
                    rangeNode = new RangeNode(parent, id, x, y, width, height, background, backgroundProgress);
                    parent.addChild(rangeNode);
                } catch (IllegalArgumentException e) {
                    throw new NodeException("Illegal argument exception while parsing Progress: " + e.getMessage());
                }

                viewGroup.addView(new ScaledBarView(viewGroup.getContext(), rangeNode));
            } else if (tagEquals(childElement.getNodeName(), "help")) {
                double x = getRequiredDouble(childElement, "help", "x");
                double y = getRequiredDouble(childElement, "help", "y");
                double width = getRequiredDouble(childElement, "help", "width");
                double height = getRequiredDouble(childElement, "help", "height");
                String path = BookUtils.parseMandatoryString(childElement, "help", "path");
                String id = getOptionalString(childElement, "help", "id", nextAutoId("help"));
                String buttonId = BookUtils.parseMandatoryString(childElement, "help", "button_id");

                LabelNode txtNode = new LabelNode(parent, id, buttonId, x, y, width, height, path);
                parent.addChild(txtNode);
                // Recorded so the dialog button case in onClick can find this help by name.
                helps.add(txtNode);
                try {
                    // The PageView is not added to viewGroup here; onClick later shows the node's
                    // view through the TaskView's help view.
                    new PageView(dragView.getContext(), txtNode);
                } catch (IOException e) {
                    throw new NodeException("IOException while creating help from path " + path);
                }
            } else if (tagEquals(childElement.getNodeName(), "correct")) {
                double x = getRequiredDouble(childElement, "correct", "x");
                double y = getRequiredDouble(childElement, "correct", "y");
                double width = getRequiredDouble(childElement, "correct", "width");
                double height = getRequiredDouble(childElement, "correct", "height");
                String positive = BookUtils.parseMandatoryString(childElement, "correct", "positive");
                String negative = BookUtils.parseMandatoryString(childElement, "correct", "negative");
                // The id is mandatory because correctable nodes are bound to this view by
                // comparing their label with it.
                String id = BookUtils.parseMandatoryString(childElement, "correct", "id");

                LinkNode linkNode = new LinkNode(parent, x, y, width, height, positive, negative, id);
                parent.addChild(linkNode);

                viewGroup.addView(new BackgroundView(viewGroup.getContext(), linkNode));
            } else if (tagEquals(childElement.getNodeName(), "group")) {
                // A group gets no view, and its nested elements are not parsed here; its children
                // come from the linking passes in loadTask.
                String id = BookUtils.parseMandatoryString(childElement, "group", "id");
                String correctId = BookUtils.parseOptionalString(childElement, "group", "correct_id");
                ContainerNode containerNode = new ContainerNode(id, correctId);
                parent.addChild(containerNode);
                // Unlike the other nodes, the parent is set explicitly after the container is
                // built.
                containerNode.setParent(parent);
            } else if (tagEquals(childElement.getNodeName(), "radio")) {
                double x = getRequiredDouble(childElement, "radio", "x");
                double y = getRequiredDouble(childElement, "radio", "y");
                double width = getRequiredDouble(childElement, "radio", "width");
                double height = getRequiredDouble(childElement, "radio", "height");
                String background = getOptionalString(childElement, "radio", "background", null);
                String backgroundPressed = getOptionalString(childElement, "radio", "background_pressed", null);
                // The group value must equal the id of a group element for the radio to be
                // attached to it during loading.
                String group = BookUtils.parseMandatoryString(childElement, "radio", "group");
                boolean isCorrect = getBooleanAttr(childElement, "radio", "correct");
                String id = BookUtils.parseMandatoryString(childElement, "radio", "id");

                RadioNode radioNode = new RadioNode(parent, id, x, y, width, height, group, isCorrect);
                parent.addChild(radioNode);
                viewGroup.addView(new ToggleView(viewGroup.getContext(), radioNode, background, backgroundPressed));
            } else if (tagEquals(childElement.getNodeName(), "hit")) {
                double x = getRequiredDouble(childElement, "hit", "x");
                double y = getRequiredDouble(childElement, "hit", "y");
                double width = getRequiredDouble(childElement, "hit", "width");
                double height = getRequiredDouble(childElement, "hit", "height");
                double size = getRequiredDouble(childElement, "hit", "size");
                String color = BookUtils.parseMandatoryString(childElement, "hit", "color");
                // As with radios, group links this hit to the group element with the same id.
                String group = BookUtils.parseMandatoryString(childElement, "hit", "group");
                boolean isCorrect = getBooleanAttr(childElement, "hit", "correct");
                String id = BookUtils.parseMandatoryString(childElement, "hit", "id");

                HitNode hitNode = new HitNode(parent, id, x, y, width, height, size, color, group, isCorrect);
                parent.addChild(hitNode);
                viewGroup.addView(new RingView(viewGroup.getContext(), hitNode));
            } else if (tagEquals(childElement.getNodeName(), "checkbox")) {
                double x = getRequiredDouble(childElement, "checkbox", "x");
                double y = getRequiredDouble(childElement, "checkbox", "y");
                double width = getRequiredDouble(childElement, "checkbox", "width");
                double height = getRequiredDouble(childElement, "checkbox", "height");
                String background = getOptionalString(childElement, "checkbox", "background", null);
                String backgroundPressed = getOptionalString(childElement, "checkbox", "background_pressed", null);
                // Checkboxes are matched to their group through this value in loadTask.
                String group = BookUtils.parseMandatoryString(childElement, "checkbox", "group");
                boolean isCorrect = getBooleanAttr(childElement, "checkbox", "correct");
                String id = BookUtils.parseMandatoryString(childElement, "checkbox", "id");

                CheckboxNode checkboxNode = new CheckboxNode(parent, id, x, y, width, height, group, isCorrect);
                parent.addChild(checkboxNode);
                viewGroup.addView(new CheckboxView(viewGroup.getContext(), checkboxNode, background, backgroundPressed));
            } else if (tagEquals(childElement.getNodeName(), "hitArea")) {
                double x = getRequiredDouble(childElement, "hitArea", "x");
                double y = getRequiredDouble(childElement, "hitArea", "y");
                double width = getRequiredDouble(childElement, "hitArea", "width");
                double height = getRequiredDouble(childElement, "hitArea", "height");
                String background = BookUtils.parseMandatoryString(childElement, "hitArea", "background");
                String backgroundNegative = BookUtils.parseMandatoryString(childElement, "hitArea", "background_negative");
                String backgroundPositive = BookUtils.parseMandatoryString(childElement, "hitArea", "background_positive");
                // The id defaults to an empty string, not to a generated id.
                String id = getOptionalString(childElement, "hitArea", "id", "");
                boolean isCorrect = getBooleanAttr(childElement, "hitArea", "correct");

                HitAreaNode hitAreaNode;
                try {
                    hitAreaNode = new HitAreaNode(viewGroup.getContext(), parent, id, x, y, width, height, background,
                            backgroundNegative, backgroundPositive, isCorrect);
                    parent.addChild(hitAreaNode);
                } catch (IllegalArgumentException e) {
                    throw new NodeException("Illegal argument exception while parsing HitArea: " + e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new NodeException("IO exception while parsing HitArea: " + e.getMessage());
                }

                viewGroup.addView(new HitAreaView(viewGroup.getContext(), hitAreaNode));
            } else if (tagEquals(childElement.getNodeName(), "blank")) {
                parseBlank("blank", parent, childElement, viewGroup);
            } else if (tagEquals(childElement.getNodeName(), "sprite")) {
                // Sprites need an explicit id; the background attribute is their image path.
                String id = BookUtils.parseMandatoryString(childElement, "sprite", "id");
                boolean isMultiple = getBooleanAttr(childElement, "sprite", "multiple");
                double x = getRequiredDouble(childElement, "sprite", "x");
                double y = getRequiredDouble(childElement, "sprite", "y");
                double width = getRequiredDouble(childElement, "sprite", "width");
                double height = getRequiredDouble(childElement, "sprite", "height");
                String path = BookUtils.parseMandatoryString(childElement, "sprite", "background");

                SpriteNode spriteNode = new SpriteNode(parent, id, x, y, width, height, isMultiple, path);
                parent.addChild(spriteNode);

                try {
                    viewGroup.addView(new SpriteView(viewGroup.getContext(), spriteNode));
                } catch (IOException e) {
                    throw new NodeException("IOException while creating Sprite from path ");
                }
            } else if (tagEquals(childElement.getNodeName(), "hotArea")) {
                // The same parser serves both tags; only the last flag differs, false for hotArea
                // and true for words.
                parseWords("hotArea", parent, childElement, viewGroup, false);
            } else if (tagEquals(childElement.getNodeName(), "words")) {
                parseWords("words", parent, childElement, viewGroup, true);
            } else if (tagEquals(childElement.getNodeName(), "sound")) {

                double x = getRequiredDouble(childElement, "sound", "x");
                double y = getRequiredDouble(childElement, "sound", "y");
                double width = getRequiredDouble(childElement, "sound", "width");
                double height = getRequiredDouble(childElement, "sound", "height");
                String path = BookUtils.parseMandatoryString(childElement, "sound", "path");
                String background = BookUtils.parseMandatoryString(childElement, "sound", "background");
                String id = getOptionalString(childElement, "sound", "id", nextAutoId("sound"));

                SoundNode node = new SoundNode(parent, id, x, y, width, height, path, background);
                parent.addChild(node);

                AudioPlayerView seekBar;
                try {
                    seekBar = new AudioPlayerView(viewGroup.getContext(), node);
                    viewGroup.addView(seekBar);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new NodeException("sound parse exception - IOException '" + e.getMessage());
                }

                // A sound's nested elements are parsed into its player view, which also becomes
                // their click listener.
                NodeList subnodes = childElement.getChildNodes();
                parseChildNodes(node, subnodes, seekBar, dragView, seekBar);
            } else if (tagEquals(childElement.getNodeName(), "droplist")) {
                parseDropList("droplist", parent, childElement, viewGroup);
            } else if (tagEquals(childElement.getNodeName(), "scrollArea")) {
                double x = getRequiredDouble(childElement, "scrollArea", "x");
                double y = getRequiredDouble(childElement, "scrollArea", "y");
                double width = getRequiredDouble(childElement, "scrollArea", "width");
                double height = getRequiredDouble(childElement, "scrollArea", "height");
                String id = getOptionalString(childElement, "scrollArea", "id", nextAutoId("scrollArea"));

                // The scroll area's nested elements go into the scroll container, while the click
                // listener passed in is kept.
                PlainNode node = new PlainNode(parent, id, x, y, width, height);
                parent.addChild(node);

                ScrollContainerView scrollContainer = new ScrollContainerView(viewGroup.getContext(), node);
                viewGroup.addView(scrollContainer);

                NodeList subnodes = childElement.getChildNodes();
                AppUtils.logDebug("scroll area child count " + subnodes.getLength());
                parseChildNodes(node, subnodes, scrollContainer, dragView, onClickListener);
            } else if (tagEquals(childElement.getNodeName(), "slideshow")) {
                parseSlideShow("slideshow", parent, childElement, viewGroup);
            } else if (tagEquals(childElement.getNodeName(), "crossword")) {
                parseCrossword("crossword", parent, childElement, viewGroup);
            } else if (tagEquals(childElement.getNodeName(), "point2point")) {
                parsePoint2Point("point2point", parent, childElement, viewGroup, dragView);
            } else if (tagEquals(childElement.getNodeName(), "script")) {
                // script elements are accepted and ignored, so they do not trigger the
                // unsupported-element error.
                AppUtils.logDebug("Ignore script element!");
            } else {
                // Any other tag stops the load, and the message names both the tag and the parent
                // type.
                throw new NodeException("Unsupported element '" + childElement.getNodeName() + "' of '" + parent.getTypeName() + "' parent, please check spelling again or claim support.");
            }
        }
    }

    /**
     * One element may create a source point, a target point or both; each gets its own node and a
     * PointView registered with the drag view, and both share the id. src and target are mandatory
     * booleans. If both are false the element creates nothing.
     */
    private static void parsePoint2Point(String tag, Node2 parent, Element element, RelativeLayout viewGroup, DragView dragView) throws NodeException {
        String id = BookUtils.parseMandatoryString(element, tag, "id");
        double x = getRequiredDouble(element, tag, "x");
        double y = getRequiredDouble(element, tag, "y");
        double width = getRequiredDouble(element, tag, "width");
        double height = getRequiredDouble(element, tag, "height");
        boolean src = BookUtils.parseMandatoryBoolean(element, tag, "src");
        boolean target = BookUtils.parseMandatoryBoolean(element, tag, "target");
        String groupId = BookUtils.parseMandatoryString(element, tag, "group_id");
        String background = getOptionalString(element, tag, "background", null);

        if (src) {
            String destids = BookUtils.parseMandatoryString(element, tag, "target_point_id");
            AppUtils.logDebug("paresePoint2Point destids:" + destids);

            // target_point_id is a comma-separated list, so "p1,p2" gives ["p1", "p2"];
            // StringTokenizer skips empty tokens, so "p1,,p2" gives the same list.
            StringTokenizer tokenizer = new StringTokenizer(destids, ",");
            Vector dests = new Vector();
            while (tokenizer.hasMoreTokens()) {
                dests.add(tokenizer.nextToken());
            }

            // This loop only logs the ids.
            Iterator it = dests.iterator();
            while (it.hasNext()) {
                AppUtils.logDebug("id:" + (String) it.next());
            }

            SourcePointNode node = new SourcePointNode(parent, x, y, width, height, id, dests, groupId);
            parent.addChild(node);
            try {
                PointView pw = new PointView(viewGroup.getContext(), node, background);
                viewGroup.addView(pw);
                dragView.addPoint(pw);
            } catch (IOException e) {
                throw new NodeException("parse point2point exception: " + e.getMessage());
            }
        }


        if (target) {
            SimpleNode node = new SimpleNode(parent, id, x, y, width, height);
            parent.addChild(node);
            try {
                PointView pw = new PointView(viewGroup.getContext(), node, background);
                viewGroup.addView(pw);
                dragView.addPoint(pw);
            } catch (IOException e) {
                throw new NodeException("parse point2point exception: " + e.getMessage());
            }
        }
    }

    /**
     * Returns the current counter as a decimal string, then increments it: the first call after
     * saveAndClear gives "0", the next "1". One counter serves all tags, and type is used only in
     * the log.
     */
    private String nextAutoId(String type) {
        AppUtils.logDebug("Using autoincremented ID for:" + type);
        return "" + (autoId++);
    }

    /**
     * Builds a blank whose accepted answers are the texts of its correct child elements, in
     * document order. Other child elements are logged and ignored.
     */
    private static void parseBlank(String tag, Node2 parent, Element element, RelativeLayout viewGroup) throws NodeException {
        String id = BookUtils.parseMandatoryString(element, tag, "id");
        double x = getRequiredDouble(element, tag, "x");
        double y = getRequiredDouble(element, tag, "y");
        double width = getRequiredDouble(element, tag, "width");
        double height = getRequiredDouble(element, tag, "height");
        String correctId = BookUtils.parseOptionalString(element, tag, "correct_id");
        String textAlign = BookUtils.parseOptionalString(element, tag, "text_align");

        BlankNode blankNode = new BlankNode(parent, x, y, width, height, id, correctId, textAlign);
        parent.addChild(blankNode);

        NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Element correct = (Element) childNodes.item(i);
            if (tagEquals(correct.getNodeName(), "correct")) {
                try {
                    String value = correct.getFirstChild().getNodeValue();
                    blankNode.addValue(value);
                } catch (Exception b) {
                    AppUtils.logDebug("Expected exception - adding empty answer to Blank Node");
                    blankNode.addValue("");
                }
            } else {
                AppUtils.logDebug("Blank node parse exception - unsupported subelement '" + correct.getNodeName() + "' found!");
            }
        }

        viewGroup.addView(new TextInputView(viewGroup.getContext(), blankNode));

    }

    /**
     * Builds a slideshow from its image children: each image's width, height and path go into the
     * x, y and key fields of an AnchorBean, in document order. The arrow backgrounds are optional
     * and stay null when absent. Any other child is logged and ignored.
     */
    private void parseSlideShow(String tag, Node2 parent, Element element, RelativeLayout viewGroup) throws NodeException {
        double x = getRequiredDouble(element, tag, "x");
        double y = getRequiredDouble(element, tag, "y");
        double width = getRequiredDouble(element, tag, "width");
        double height = getRequiredDouble(element, tag, "height");
        String id = getOptionalString(element, tag, "id", nextAutoId(tag));
        String bck_left = getOptionalString(element, tag, "background_left", null);
        String bck_left_pressed = getOptionalString(element, tag, "background_left_pressed", null);
        String bck_right = getOptionalString(element, tag, "background_right", null);
        String bck_right_pressed = getOptionalString(element, tag, "background_right_pressed", null);

        Vector pathes = new Vector();
        NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            // Attribute errors for the images name the tag "Image" in their messages.
            Element image = (Element) childNodes.item(i);
            if (tagEquals(image.getNodeName(), "image")) {
                AnchorBean bean = new AnchorBean();
                double image_width = getRequiredDouble(image, "Image", "width");
                double image_height = getRequiredDouble(image, "Image", "height");
                String path = BookUtils.parseMandatoryString(image, "Image", "path");

                bean.x = image_width;
                bean.y = image_height;
                bean.key = path;

                pathes.add(bean);
            } else {
                AppUtils.logDebug("SlideShow node parse exception - unsupported subelement '" + image.getNodeName() + "' found!");
            }
        }

        // Built with this layout's context, while the view below uses the view group's context.
        PageNavigatorNode slideshowNode = new PageNavigatorNode(getContext(), id, parent, x, y, width, height, pathes, bck_left, bck_left_pressed, bck_right, bck_right_pressed);
        parent.addChild(slideshowNode);

        viewGroup.addView(new SlideShowView(viewGroup.getContext(), slideshowNode));
    }

    /**
     * Builds a crossword group with a SimpleView placeholder, adds one field per field element,
     * marks fields listed by group elements, and attaches the field views last. The field and
     * group lookups search all descendants, not only direct children.
     */
    private void parseCrossword(String tag, Node2 parent, Element element, RelativeLayout viewGroup) throws NodeException {
        double x = getRequiredDouble(element, tag, "x");
        double y = getRequiredDouble(element, tag, "y");
        double width = getRequiredDouble(element, tag, "width");
        double height = getRequiredDouble(element, tag, "height");
        String id = getOptionalString(element, tag, "id", nextAutoId(tag));

        double singleWidth = getRequiredDouble(element, tag, "fieldWidth");
        double singleHeight = getRequiredDouble(element, tag, "fieldHeight");
        double hDist = getRequiredDouble(element, tag, "hInterval");
        double vDist = getRequiredDouble(element, tag, "vInterval");
        double textSize = getRequiredDouble(element, tag, "txtSize");
        boolean displayPass = getBooleanAttr(element, tag, "show_pass_numbers");
        String corr_id = BookUtils.parseOptionalString(element, tag, "correct_id");

        CrossGroupNode group = new CrossGroupNode(parent, id, corr_id, x, y, width, height, singleWidth, singleHeight, hDist, vDist, textSize, displayPass);
        parent.addChild(group);

        SimpleView baseStub = new SimpleView(viewGroup.getContext(), group);
        viewGroup.addView(baseStub);

        NodeList fields = element.getElementsByTagName("field");
        for (int i = 0; i < fields.getLength(); i++) {
            Element field = (Element) fields.item(i);
            String id_field = BookUtils.parseMandatoryString(field, tag, "id");
            String pos = BookUtils.parseMandatoryString(field, tag, "pos");
            // pos holds "x;y", so "3;5" gives posX 3 and posY 5; a missing part or a non-number
            // throws a runtime exception rather than a NodeException.
            StringTokenizer tokenizer = new StringTokenizer(pos, ";");
            int posX = Integer.parseInt(tokenizer.nextToken());
            int posY = Integer.parseInt(tokenizer.nextToken());
            // pass defaults to 0 when absent.
            int pass = Integer.parseInt(getOptionalString(field, tag, "pass", "0"));
            String phrase = field.getFirstChild().getNodeValue();
            AppUtils.logDebug("cross field phrase: " + phrase);
            group.addCrossField(id_field, posX, posY, pass, phrase);
        }

        NodeList groups = element.getElementsByTagName("group");
        for (int i = 0; i < groups.getLength(); i++) {
            Element grp = (Element) groups.item(i);
            // Ids in input, such as "f1;f2", are set selected with true; ids in dynamic are set
            // with false. The dynamic pass runs second, so it wins for an id listed in both.
            String values = getOptionalString(grp, tag, "input", "");
            StringTokenizer tokenizer = new StringTokenizer(values, ";");
            while (tokenizer.hasMoreElements()) {
                group.setCrossFieldSelected(tokenizer.nextToken(), true);
            }

            values = getOptionalString(grp, tag, "dynamic", "");
            tokenizer = new StringTokenizer(values, ";");
            while (tokenizer.hasMoreElements()) {
                group.setCrossFieldSelected(tokenizer.nextToken(), false);
            }
        }

        // Views are attached only after every field exists and every flag is set.
        group.attachViews(getContext(), baseStub);
    }

    /**
     * Builds a hot-area node and its view from both words and hotArea elements. sprite_id holds a
     * semicolon list, so "s1;s2;s3" gives three ids, and an absent attribute gives none.
     * maxSpritesAllowed and onlyN are optional limits; a non-numeric value is printed and ignored.
     */
    private void parseWords(String tag, Node2 parent, Element element, RelativeLayout viewGroup, boolean forHotAreas) throws NodeException {
        double x = getRequiredDouble(element, tag, "x");
        double y = getRequiredDouble(element, tag, "y");
        double width = getRequiredDouble(element, tag, "width");
        double height = getRequiredDouble(element, tag, "height");
        String align = BookUtils.parseMandatoryString(element, tag, "align");

        String spriteIds = getOptionalString(element, tag, "sprite_id", "");
        StringTokenizer tokenizer = new StringTokenizer(spriteIds, ";");
        Vector spriteIdStrings = new Vector();
        while (tokenizer.hasMoreTokens()) {
            spriteIdStrings.add(tokenizer.nextToken());
        }

        String corr_id = BookUtils.parseOptionalString(element, tag, "correct_id");
        String sprites_quantity = BookUtils.parseOptionalString(element, tag, "maxSpritesAllowed");
        String only_some_sprites_id = BookUtils.parseOptionalString(element, tag, "onlyN");
        String orientation = BookUtils.parseOptionalString(element, tag, "orientation");
        // Orientation is horizontal unless the attribute is exactly "vertical", so an absent or
        // other value means horizontal.
        boolean horizontalOrientation = orientation == null || orientation.compareTo("vertical") != 0;

        // The id defaults to an empty string, not to a generated id.
        String id = getOptionalString(element, tag, "id", "");

        HotAreaNode hotAreaNode = new HotAreaNode(parent, id, x, y, width, height, align, spriteIdStrings, corr_id, forHotAreas, horizontalOrientation);
        parent.addChild(hotAreaNode);
        if (sprites_quantity != null) {
            try {
                hotAreaNode.setMaxSprites(Integer.parseInt(sprites_quantity));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (only_some_sprites_id != null) {
            try {
                int min = Integer.parseInt(only_some_sprites_id);
                // onlyN may not exceed the number of listed sprite ids: with three ids, 4 throws
                // and 3 is accepted.
                if (min > spriteIdStrings.size()) {
                    throw new NodeException("Minimal sprite count required for the solution is greater than total sprite count for the node!");
                }
                // Zero or a negative value leaves the minimum unset.
                if (min > 0) {
                    hotAreaNode.setMinSprites(min);
                }
            } catch (NodeException ex) {
                throw ex;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Context ctx = viewGroup.getContext();
        HotAreaView hotAreaView = new HotAreaView(ctx, hotAreaNode);
        viewGroup.addView(hotAreaView);
    }

    /**
     * Builds a drop list whose options are the texts of its item children, in order, each with its
     * correct flag. Other children are logged and ignored. The id defaults to an empty string.
     */
    private static void parseDropList(String tag, Node2 parent, Element element, RelativeLayout viewGroup) throws NodeException {
        double x = getRequiredDouble(element, tag, "x");
        double y = getRequiredDouble(element, tag, "y");
        double width = getRequiredDouble(element, tag, "width");
        double height = getRequiredDouble(element, tag, "height");
        String corr_id = BookUtils.parseOptionalString(element, tag, "correct_id");
        String id = getOptionalString(element, tag, "id", "");

        DropListNode droplistNode = new DropListNode(parent, x, y, width, height, corr_id, id);
        parent.addChild(droplistNode);

        DropDownView dropDownView = new DropDownView(viewGroup.getContext(), droplistNode);
        viewGroup.addView(dropDownView);
        NodeList items = element.getChildNodes();
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            if (tagEquals(item.getNodeName(), "item")) {
                AppUtils.logDebug("drop list item " + item.getFirstChild().getNodeValue() + "   node name  " + item.getNodeName());
                // Reading the option text needs a text child; normalize in parseCleanedXml makes
                // it hold the whole text.
                droplistNode.addOption(item.getFirstChild().getNodeValue(), getBooleanAttr(item, tag, "correct"));
            } else {
                AppUtils.logDebug("drop list parse exception - unsupported subelement '" + item.getNodeName() + "' found!");
            }
        }

    }

    private static boolean tagEquals(String parameter, String constant) {
        // Reference comparison first, then by content.
        if (parameter == constant) return true;
        // Matches only the exact, case-sensitive tag name.
        int compareRet = parameter.compareTo(constant);
        return (compareRet == 0);
    }

    /**
     * Returns the attribute parsed as a double. A missing attribute, whose null node fails on
     * getNodeValue, or a value that is not a number becomes a NodeException naming the attribute
     * and tag; "12.5" gives 12.5.
     */
    private static double getRequiredDouble(Element element, String tag, String attributeName) throws NodeException {
        try {
            Node itemNode = element.getAttributes().getNamedItem(attributeName);
            String attributeValue = itemNode.getNodeValue();
            double parsedValue = Double.parseDouble(attributeValue);

            AppUtils.logDebug(tag + ": parse mandatory double value \"" + attributeName + "\", result: " + parsedValue);
            return parsedValue;
        } catch (Exception e) {
            throw new NodeException("Error parsing mandatory double value \"" + attributeName + "\" of " + tag + ": " + e);
        }
    }

    /**
     * Returns the attribute's value whenever it is present, even when empty, and defValue only
     * when it is absent or reading it fails.
     */
    private static String getOptionalString(Element element, String tag, String attributeName, String defValue) {
        try {
            Node itemNode = element.getAttributes().getNamedItem(attributeName);

            if (itemNode != null) {
                String attributeValue = itemNode.getNodeValue();
                String parsedValue = attributeValue;

                AppUtils.logDebug(tag + ": parseString value \"" + attributeName + "\" of " + tag + ", result: " + parsedValue);

                return parsedValue;
            } else {
                String parsedValue = defValue;

                AppUtils.logDebug(tag + ": parse string value \"" + attributeName + "\", default result: " + parsedValue);
                return parsedValue;
            }

        } catch (Exception e) {
            // Any exception while reading falls back to defValue as well.
            String parsedValue = defValue;
            AppUtils.logDebug(tag + ": parseString value \"" + attributeName + "\" of " + tag + ", result: " + parsedValue);

            return defValue;
        }
    }

    /**
     * Returns true only when the attribute equals "true" ignoring case, so "TRUE" gives true while
     * "yes", "1" or an absent attribute give false.
     */
    private static boolean getBooleanAttr(Element element, String tag, String attributeName) {
        try {
            Node itemNode = element.getAttributes().getNamedItem(attributeName);

            if (itemNode != null) {
                String attributeValue = itemNode.getNodeValue();
                boolean parsedValue = Boolean.parseBoolean(attributeValue);

                AppUtils.logDebug("parse boolean value \"" + attributeName + "\" of \"" + tag + "\", result: " + parsedValue);
                return parsedValue;
            } else {
                boolean parsedValue = false;
                AppUtils.logDebug(tag + " parse boolean value \"" + attributeName + "\", default result: " + parsedValue);

                return parsedValue;
            }
        } catch (Exception e) {
            boolean parsedValue = false;
            AppUtils.logDebug("parse boolean value \"" + attributeName + "\" of \"" + tag + "\", result: " + parsedValue);

            return parsedValue;
        }
    }

    /**
     * Runs only once per checked state: a second call before the flag is cleared does nothing. The
     * isChecked value of every checkable is recorded before any reset, so later passes act on the
     * values from before. The branch then resets and unchecks as below, refreshes every view, sets
     * checked, raises correct views and redraws.
     */
    private void checkAnswers() {
        if (!this.checked) {
            // From hint mode, every checkable is reset, only those recorded as checked are
            // unchecked, and hint mode ends.
            if (hinted) {
                Hashtable checkstates = new Hashtable();
                Iterator checkable = checkables.iterator();
                while (checkable.hasNext()) {
                    Answerable checkItem = (Answerable) checkable.next();
                    checkstates.put(checkItem, new Boolean(checkItem.isChecked()));
                }

                checkable = checkables.iterator();
                while (checkable.hasNext()) {
                    Answerable checkItem = (Answerable) checkable.next();
                    checkItem.reset();
                }

                checkable = checkables.iterator();
                while (checkable.hasNext()) {
                    Answerable checkItem = (Answerable) checkable.next();
                    Boolean toCheck = (Boolean) checkstates.get(checkItem);
                    // Every checkable has an entry from the first pass, so the unboxed lookup
                    // always finds a value.
                    if (toCheck) checkItem.uncheck();
                }
                hinted = false;
            } else {
                // Outside hint mode, only checkables recorded as checked are reset and then
                // unchecked; the rest are left as they are.
                Hashtable checkstates = new Hashtable();
                Iterator checkable = checkables.iterator();
                while (checkable.hasNext()) {
                    Answerable checkItem = (Answerable) checkable.next();
                    checkstates.put(checkItem, new Boolean(checkItem.isChecked()));
                }
                checkable = checkables.iterator();
                while (checkable.hasNext()) {
                    Answerable checkItem = (Answerable) checkable.next();
                    Boolean toCheck = (Boolean) checkstates.get(checkItem);
                    if (toCheck) checkItem.reset();
                }
                checkable = checkables.iterator();
                while (checkable.hasNext()) {
                    Answerable checkItem = (Answerable) checkable.next();
                    Boolean toCheck = (Boolean) checkstates.get(checkItem);
                    if (toCheck) checkItem.uncheck();
                }
            }

            Iterator checkable = checkables.iterator();
            while (checkable.hasNext()) {
                Answerable checkItem = (Answerable) checkable.next();
                checkItem.refreshView();
            }

            // Set only after the passes, so the refreshed views already show the checked results.
            checked = true;
            bringCorrectsToFront();
            dragView.invalidate();
        }
    }

    /**
     * Switches hint mode. Leaving it shows the check buttons again, resets and unchecks every
     * checkable and clears both flags. Entering it hides the check buttons and runs check, reset
     * and showHint over every checkable; each pass finishes over the whole list before the next
     * begins. Both ways end with a redraw.
     */
    private void toggleHint() {
        if (hinted) {
            // Turning hints off shows check buttons hidden on the way in.
            setButtonsOfType(root, ButtonType.check, true);
            hinted = false;

            Iterator checkable = checkables.iterator();
            while (checkable.hasNext()) {
                Answerable checkItem = (Answerable) checkable.next();
                checkItem.reset();
            }

            checkable = checkables.iterator();
            while (checkable.hasNext()) {
                Answerable checkItem = (Answerable) checkable.next();
                checkItem.uncheck();
            }

            // Checked is cleared too, so the check button works again after leaving hint mode.
            checked = false;
        } else {
            // This part has the same effect as setButtonsOfType(root, ButtonType.check, false),
            // written out for the root and then its children.
            Node2 childs = root;
            ButtonType type = ButtonType.check;

            if (childs instanceof ButtonNode) {
                ButtonNode bn = (ButtonNode) childs;
                if (bn.getType() == type) {
                    ClickableButtonView button = (ClickableButtonView) bn.getView();
                    button.setVisibility(View.INVISIBLE);
                }
            }


            Iterator ite = childs.getChildren().iterator();
            while (ite.hasNext()) {
                Node2 child = (Node2) ite.next();
                setButtonsOfType(child, type, false);
            }

            Iterator checkable = checkables.iterator();
            while (checkable.hasNext()) {
                Answerable checkItem = (Answerable) checkable.next();
                checkItem.check();
            }

            checkable = checkables.iterator();
            while (checkable.hasNext()) {
                Answerable checkItem = (Answerable) checkable.next();
                checkItem.reset();
            }

            checkable = checkables.iterator();
            while (checkable.hasNext()) {
                Answerable checkItem = (Answerable) checkable.next();
                checkItem.showHint();
            }

            // Correct views are raised after the hints so they are drawn above the answers.
            hinted = true;
            bringCorrectsToFront();

        }
        dragView.invalidate();
    }

    /**
     * Handles clicks from ClickableButtonView only and chooses the action from the button's type.
     * Other views are ignored.
     */
    @Override
    public final void onClick(View v) {
        AppUtils.logDebug("====TASK onClick====");
        if (v instanceof ClickableButtonView) {
            ClickableButtonView clickableButtonView = (ClickableButtonView) v;
            switch (clickableButtonView.getDetails()) {
                // Finds the first help whose name equals the button's name, makes it the task
                // view's help view if another one is set, then toggles it, so repeated clicks on
                // one button show and hide the same help. If no help matches, nothing happens.
                case dialog:
                    ButtonNode bn = (ButtonNode) clickableButtonView.getModel();
                    String item_id = bn.getName2();
                    LabelNode currentHelp = null;

                    Iterator hlps = helps.iterator();
                    while (hlps.hasNext()) {
                        LabelNode node = (LabelNode) hlps.next();
                        if (node.name2.compareTo(item_id) == 0) {
                            currentHelp = node;
                            break;
                        }
                    }

                    if (currentHelp != null) {
                        TaskView taskView = (TaskView) root.getView();
                        PageView currentHelpView = taskView.getHelpView();
                        if (currentHelpView == null || currentHelpView != currentHelp.getView()) {
                            taskView.setHelpView((PageView) currentHelp.getView());
                        }
                        taskView.toggleHelp();
                    }
                    break;

                // Restarts without reparsing: the reset counter for this task is sent, both modes
                // are cleared, every checkable is reset, changed images are reverted, single_help
                // buttons are deselected and buttons hidden by hint mode are shown again.
                case restart:
                    Context ctx = v.getContext();
                    String loginName = LoginRequest.getUserId(ctx);
                    String productCode = SplashActivity.getConfig("productCode");
                    String taskId = root.getName2();

                    // The counter is keyed by user id, productCode config value and the root's
                    // name.
                    IncrementCounterTask task = new IncrementCounterTask(this, ctx, loginName, productCode, taskId);
                    task.execute();

                    hinted = false;
                    checked = false;
                    Iterator checkable = checkables.iterator();
                    while (checkable.hasNext()) {
                        Answerable checkItem = (Answerable) checkable.next();
                        checkItem.reset();
                    }

                    Vector imageNodes = new Vector();
                    collectImages(root, imageNodes);
                    for (Iterator nodeIt = imageNodes.iterator(); nodeIt.hasNext(); ) {
                        ImageNode n = (ImageNode) nodeIt.next();
                        if (n.isPathChanged()) {
                            n.revertPath();
                        }
                    }

                    Vector buttons = new Vector();
                    collectButtons(buttons, root);
                    for (Iterator nodeIt = buttons.iterator(); nodeIt.hasNext(); ) {
                        ClickableButtonView n = (ClickableButtonView) nodeIt.next();
                        ButtonNode bn1 = (ButtonNode) n.getModel();
                        if (bn1.getType() == ButtonType.single_help) {
                            n.setSelected(false);
                        }
                    }
                    // Shows every button except play and pause, including the check buttons that
                    // hint mode hid.
                    resetButtonViews(root);
                    dragView.invalidate();
                    break;
                // check and help buttons run the same methods that loadStateForNodes uses to
                // replay the saved modes.
                case check:
                    checkAnswers();
                    break;
                case help:
                    toggleHint();
                    break;
                // Works only with a non-empty item_id. First every image changed by an earlier
                // single_help is reverted. If something was reverted, or hint mode is on, the
                // button is only deselected, so a second click undoes the first.
                case single_help:

                    bn = (ButtonNode) clickableButtonView.getModel();
                    item_id = bn.getItemId();
                    AppUtils.logDebug("ButtonNode item id " + item_id);
                    if (item_id != null && item_id.length() != 0) {

                        Vector buttonNodes = new Vector();
                        // This list holds image nodes, used both for the revert and for the swap
                        // below.
                        collectImages(root, buttonNodes);

                        boolean changes_were_reverted = false;
                        for (Iterator nodeIt = buttonNodes.iterator(); nodeIt.hasNext(); ) {
                            ImageNode n = (ImageNode) nodeIt.next();
                            if (n.isPathChanged()) {
                                n.revertPath();
                                changes_were_reverted = true;
                            }
                        }

                        // Runs only when nothing had to be reverted and hint mode is off.
                        if (!hinted && !changes_were_reverted) {

                            // When the button has a path attribute, the image whose name equals
                            // item_id takes that path, reloads its background, and the button is
                            // marked selected.
                            String idiotsPath = ((ButtonNode) clickableButtonView.getModel()).getDesignedImagePath();
                            if (idiotsPath != null) {
                                Iterator ite = buttonNodes.iterator();
                                while (ite.hasNext()) {
                                    ImageNode n = (ImageNode) ite.next();
                                    System.out.println("ss for(ImageNode n : imageNodes): n:" + n.getName2() + "  id:" + item_id);
                                    if (n.getName2().compareTo(item_id) == 0) {
                                        n.path = idiotsPath;
                                        BackgroundView2 bv = (BackgroundView2) n.getView();
                                        bv.reloadBackground();
                                        System.out.println("ss ImageNode: setIdiotsPath:" + idiotsPath);
                                        clickableButtonView.setSelected(true);
                                    }
                                }
                            }

                            // Shows the answer of each checkable whose id equals item_id and whose
                            // answer is not yet shown.
                            Iterator ite = checkables.iterator();
                            while (ite.hasNext()) {
                                Answerable checkItem = (Answerable) ite.next();
                                AppUtils.logDebug("checkable id " + checkItem.getId());
                                if (!checkItem.isAnswerShown() && checkItem.getId().compareTo(item_id) == 0) {
                                    AppUtils.logDebug("will show answer!!!!!!!!!");

                                    // check is called only for an item not yet checked; after
                                    // showAnswer, uncheck, plus refreshView when the task is in
                                    // checked mode, runs only if isChecked still reports false.
                                    if (!checkItem.isChecked()) checkItem.check();
                                    checkItem.showAnswer();
                                    if (!checkItem.isChecked()) {
                                        checkItem.uncheck();
                                        if (checked) checkItem.refreshView();
                                    }
                                }
                            }
                            dragView.invalidate();
                        } else {
                            clickableButtonView.setSelected(false);
                        }
                    } else {
                        AppUtils.logDebug("ss ButtonNode break!");
                    }
                    break;

                default:
                    AppUtils.logDebug("====UNSUPPORTED BUTTON ID IN TASK====");
                    break;
            }
        }
    }

    /**
     * bringToFront raises each correct view above its siblings in its parent's drawing order;
     * requires a loaded root.
     */
    public final void bringCorrectsToFront() {
        Vector corrects = new Vector();
        AppUtils.logDebug("getCorrects -------------------");
        collectCorrects(root, corrects);

        Iterator it = corrects.iterator();
        while (it.hasNext()) {
            BackgroundView bv = (BackgroundView) it.next();
            bv.bringToFront();
        }
    }

    /**
     * Collects the button views, not the nodes; unlike the other collectors, the list comes first
     * in the parameters.
     */
    private void collectButtons(Vector resultReference, Node2 startNode) {
        if (startNode instanceof ButtonNode) resultReference.add((ClickableButtonView) startNode.getView());
        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) collectButtons(resultReference, (Node2) it.next());
    }

    private void resetButtonViews(Node2 startNode) {//almost the same as in next
        if (startNode instanceof ButtonNode) {
            ButtonNode bn = (ButtonNode) startNode;
            // Play and pause buttons are left as they are, and every other button has show called
            // on its view.
            if (!(bn.getType() == ButtonType.play || bn.getType() == ButtonType.pause)) {
                ((ClickableButtonView) bn.getView()).show();
            }
        }
        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) resetButtonViews((Node2) it.next());
    }

    /**
     * Shows (or hides) buttons of the given type anywhere in the subtree.
     */
    private void setButtonsOfType(Node2 startNode, ButtonType type, boolean show) {
        // Only the visibility of matching buttons changes; the walk continues into the children of
        // every node.
        if (startNode instanceof ButtonNode) {
            ButtonNode bn = (ButtonNode) startNode;
            if (bn.getType() == type) {
                bn.getView().setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        }

        Iterator it = startNode.getChildren().iterator();
        while (it.hasNext()) setButtonsOfType((Node2) it.next(), type, show);
    }

    /**
     * Must be called before sendTaskTime; while startTime is still 0 the measured time would be
     * the whole current clock value in milliseconds.
     */
    public final void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Sends the milliseconds since markStartTime for the loaded task, keyed by user id,
     * productCode config value and the root's name. startTime is not reset, so a second call
     * without markStartTime measures from the same start again.
     */
    public final void sendTaskTime(Context ctx) {
        long end = System.currentTimeMillis();
        // For example, a start at 1000 and an end at 61000 sends 60000 milliseconds.
        long diff = end - startTime;
        String loginName = LoginRequest.getUserId(ctx);
        String productCode = SplashActivity.getConfig("productCode");
        String taskId = root.getName2();

        AddTimeTask task = new AddTimeTask(this, ctx, loginName, productCode, taskId, diff);
        task.execute();
    }

}
