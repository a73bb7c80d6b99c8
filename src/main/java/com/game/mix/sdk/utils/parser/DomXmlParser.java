/*
 * Loads one XML file from the app's assets when constructed and answers queries about it from the
 * cached root element. The constructor parses the file first as plain XML and, if that gives no
 * root, as Base64 text decoded to XML. A root that still fails to load stays null, and each query
 * then returns an empty list or map instead of throwing. Queries find elements by tag name
 * anywhere under the root, drop non-element nodes, and turn the matches into flat key–value maps,
 * nested maps or element lists.
 */
package com.game.mix.sdk.utils.parser;

import android.support.v4.util.ArrayMap;
import android.util.Base64;

import com.game.mix.sdk.utils.platform.ActivityTool;
import com.game.mix.sdk.utils.tools.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * DomXmlParser
 * 类说明：原生解析器，用以解析assets中的xml配置文件
 */
public class DomXmlParser {
    private String filePath = "";
    private Element rootElement = null;

    /**
     * DomXmlParser
     *
     * @param xmlResourcePath xml资源路径
     */
    public DomXmlParser(String xmlResourcePath) {
        // The path must be set before getXmlRootElement runs, since that method opens the asset
        // through this field.
        filePath = xmlResourcePath;
        rootElement = getXmlRootElement();
    }

    // 获取xml Document、RootElement资源
    private Element getXmlRootElement() {
        // Stays null when every step below fails, so the caller gets null rather than an
        // exception.
        Element root = null;
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder;
        InputStream is = null;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            is = ActivityTool.getAssetManager().open(filePath);
            // Any exception from opening or parsing is printed and swallowed, leaving root null so
            // the Base64 attempt runs next.
            Document document = documentBuilder.parse(is);
            root = document.getDocumentElement();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        if (null != root) return root;
        // 明文解析失败时，按Base64编码的内容解码后再解析
        ByteArrayInputStream input = null;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            is = ActivityTool.getAssetManager().open(filePath);
            // The whole file is read into bytes, Base64-decoded and made into a String with the
            // platform default charset, which getBytes below uses again to feed the parser.
            String str = new String(Base64.decode(Utils.InputStreamToByte(is), Base64.DEFAULT));
            input = new ByteArrayInputStream(str.getBytes());
            Document document = documentBuilder.parse(input);
            root = document.getDocumentElement();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // not Base64 either
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // other.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return root;
    }

    // 过滤除开Element普通节点的所有节点
    private ArrayList filterElementNodeFromNodeList(NodeList nodeList) {
        // Keeps document order and the original Element objects while dropping text, comment and
        // other node types; for children "\n  <a>1</a>\n" only the a element remains.
        ArrayList list = new ArrayList();
        int len = nodeList.getLength();
        for (int i = 0; i < len; ++i) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element ele = (Element) node;
                list.add(ele);
            }
        }
        return list;
    }

    // 获取Element指定节点下名为name的子节点数组
    private ArrayList getChildElementNodes(Element element, String name) {
        // A null element, as when the root did not load, gives an empty list.
        if (null == element) return new ArrayList();
        // getElementsByTagName matches at any depth below element, not only direct children, in
        // document order.
        NodeList nodeList = element.getElementsByTagName(name);
        return filterElementNodeFromNodeList(nodeList);
    }

    // 获取Root指定节点下名为name的子节点数组
    private ArrayList getElementNodesFromRoot(String name) {
        return getChildElementNodes(rootElement, name);
    }

    // 获取Element节点下的所有子节点存入arraymap
    private ArrayMap getElementChildNodesKV(Element element) {
        // Unlike the lookups above, only direct children are read; each tag maps to its full text
        // content, including text of nested elements, and a repeated tag keeps the last value.
        ArrayList list = filterElementNodeFromNodeList(element.getChildNodes());
        ArrayMap arrayMap = new ArrayMap();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Element e = (Element) iterator.next();
            arrayMap.put(e.getTagName(), e.getTextContent());
        }
        return arrayMap;
    }
    // 递归解析节点：有name属性时以其为键，否则以标签名为键；叶子节点取文本内容
    private ArrayMap NodeRecursion(ArrayList<Element> nodeArray) {
        // Keys repeat when two elements share a name attribute or tag, and the later put replaces
        // the earlier value.
        ArrayMap res = new ArrayMap();
        Iterator iterator = nodeArray.iterator();
        while(iterator.hasNext()) {
            Element element = (Element)iterator.next();
            String tag = "";
            if(element.hasAttribute("name")) {
                tag = element.getAttribute("name");
            }
            else {
                tag = element.getTagName();
            }
            // An element with no child nodes at all, such as <a/>, is skipped and gets no key.
            if(element.hasChildNodes()) {
                ArrayList childNodes = filterElementNodeFromNodeList(element.getChildNodes());
                if(childNodes.size() == 0) {
                    // Example: <a name="x">1</a> gives key x mapped to "1", while <b><c>2</c></b>
                    // gives b mapped to a map holding c mapped to "2".
                    res.put(tag, element.getTextContent());
                }
                else {
                    res.put(tag, NodeRecursion(childNodes));
                }
            }
        }
        return  res;
    }
    private ArrayMap nodeRecursionByNodeName(String nodeName) {
        // Because matching is by tag at any depth, a module nested inside another module is also
        // processed as its own entry at the top level.
        ArrayList arrayList = getElementNodesFromRoot(nodeName);
        return NodeRecursion(arrayList);
    }
    // 获取节点名为element、子节点名为sub的数组
    private ArrayList<Element> sameTagNameChildListInElement(String element,
                                                             String sub) {
        ArrayList<Element> payments = getElementNodesFromRoot(element);
        // Only the first matching element is used, and any later ones are ignored; without one the
        // list is empty.
        if (payments.isEmpty()) return new ArrayList<Element>();
        // Children are matched by tag at any depth under that first element.
        return getChildElementNodes(payments.get(0), sub);
    }

    /**
     * @Title: parseCommons
     * @注释标题: 解析配置文件common下所有的键值对
     * @注释描述: 格式如下：
     * <common>
     *   <key>value</key>
     * </common>
     * @return ArrayMap
     */
    public ArrayMap parseCommons() {
        ArrayList list = getElementNodesFromRoot("common");
        // Only the first common element is read; without one the map is empty.
        if (list.isEmpty()) return new ArrayMap();
        return getElementChildNodesKV((Element) list.get(0));
    }

    /**
     * @return ArrayMap
     * @Title: parseModules
     * @注释标题: 解析配置文件module下所有的键值对
     */
    public ArrayMap parseModules() {
        // Gives one entry per module element, keyed by its name attribute or by "module", each
        // holding the nested map of its children.
        return nodeRecursionByNodeName("module");
    }

    /**
     * @return ArrayList
     * @Title: parsePayments
     * @注释标题: 解析配置文件payments下的所有Items，返回对应的Elements列表
     * @注释描述: 格式如下：
     * <payments>
     *   <item></item>
     * </payments>
     */
    public ArrayList<Element> parsePayments() {
        // Each item element is returned as is, so callers read its attributes and children
        // themselves.
        return sameTagNameChildListInElement("payments", "item");
    }
}
