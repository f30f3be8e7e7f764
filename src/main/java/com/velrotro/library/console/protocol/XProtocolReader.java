/*
 * Parses a protocol XML stream into Command objects that hold Unit objects. It creates them
 * reflectively from the caller's classes, so subclasses can be filled. All work happens in the
 * constructor, which also closes the stream. getCommandList then returns the commands in document
 * order, and each unit's current value starts equal to its default.
 */
package com.velrotro.library.console.protocol;

import com.velrotro.library.console.bean.Command;
import com.velrotro.library.console.bean.Unit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 
 * @function: 协议文件读取
 * 
 *            协议文件为 XML:
 * 
 *            <pre>
 * &lt;protocol&gt;
 *     &lt;command type="send" name="read" length="4"&gt;
 *         &lt;unit name="head" index="0" length="1" value="0x7e"/&gt;
 *         &lt;unit name="addr" index="1" length="2" value="0"/&gt;
 *         &lt;unit name="tail" index="3" value="0xf5"/&gt;
 *     &lt;/command&gt;
 * &lt;/protocol&gt;
 * </pre>
 * 
 *            command: type(发送指令为 "send"),name(对应 XSendMessage 的 type),length(字节数,
 *            可省略,省略时由单元推算)。unit: name,index(起始字节),length(字节数,默认 1,大端),
 *            value(默认值,十进制或 0x 十六进制,默认 0)。数字属性均按 Long.decode 解析。
 * 
 */
public class XProtocolReader {

	private List<Command> commandList = new ArrayList<Command>();

	/**
	 * 读取并关闭输入流;文件无法解析时抛出 IllegalStateException
	 * 
	 * @param is
	 *            协议文件
	 * @param commandClass
	 *            Command 或其子类
	 * @param unitClass
	 *            Unit 或其子类
	 */
	public XProtocolReader(InputStream is, Class<?> commandClass, Class<?> unitClass) {
		try {
			// Any failure is wrapped in IllegalStateException. That covers malformed XML, a class
			// without an accessible no-argument constructor, a class that is not a Command or
			// Unit, or a number Long.decode rejects.
			Document doc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(is);
			// getElementsByTagName searches every descendant, so command elements anywhere in the
			// document are read, not only direct children of the root.
			NodeList commands = doc.getElementsByTagName("command");
			for (int i = 0; i < commands.getLength(); i++) {
				Element ce = (Element) commands.item(i);
				Command command = (Command) commandClass.getDeclaredConstructor()
						.newInstance();
				command.setType(ce.getAttribute("type"));
				command.setName(ce.getAttribute("name"));
				// The long is cast to int, so a number beyond int range wraps instead of failing.
				command.setLength((int) number(ce, "length", 0));
				// Unit elements nested at any depth below this command are collected too.
				NodeList units = ce.getElementsByTagName("unit");
				for (int j = 0; j < units.getLength(); j++) {
					Element ue = (Element) units.item(j);
					Unit unit = (Unit) unitClass.getDeclaredConstructor()
							.newInstance();
					unit.setName(ue.getAttribute("name"));
					unit.setIndex((int) number(ue, "index", 0));
					// Index defaults to 0 and length to 1 when the attribute is missing or blank.
					unit.setLength((int) number(ue, "length", 1));
					unit.setDefaultValue(number(ue, "value", 0));
					unit.setValue(unit.getDefaultValue());
					command.getUnitList().add(unit);
				}
				commandList.add(command);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read protocol file", e);
		} finally {
			try {
				// The stream is closed even after a parse failure. A close error is only printed,
				// so the IllegalStateException still propagates.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取数字属性,缺省时返回 def
	 */
	private static long number(Element e, String attr, long def) {
		String s = e.getAttribute(attr).trim();
		// getAttribute returns an empty string for a missing attribute, so missing and blank both
		// yield def. Long.decode accepts decimal, "0x" or "#" hex, and a leading 0 as octal, so
		// "010" reads as 8.
		return s.length() == 0 ? def : Long.decode(s);
	}

	public List<Command> getCommandList() {
		return commandList;
	}
}
