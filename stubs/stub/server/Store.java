// Replacement for the app's backend server: uploaded files (multipart parsing, page counting) and placeholder images.
package stub.server;

import com.google.gson.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

import static stub.server.BackendServer.*;

class Store {
    static final long KEEP_MILLIS = 3L * 24 * 3600 * 1000; // uploads stay printable for three days

    static class File {
        String id, owner, name, ext, url, printType;
        byte[] data;
        int pages;
        long time = System.currentTimeMillis();

        boolean valid() {
            return System.currentTimeMillis() - time < KEEP_MILLIS;
        }

        String contentType() {
            switch (ext) {
                case "pdf": return "application/pdf";
                case "png": return "image/png";
                case "jpg": case "jpeg": return "image/jpeg";
                case "txt": return "text/plain; charset=utf-8";
                default: return "application/octet-stream";
            }
        }
    }

    static JsonObject upload(BackendServer s, JsonObject user, String printType, String contentType, byte[] raw, String base) {
        Matcher m = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (m == null || !contentType.startsWith("multipart/") || !m.find()) throw no("请上传文件");
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        File f = null;
        for (String part : body.split(Pattern.quote("--" + m.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (!name.find()) continue;
            int end = part.endsWith("\r\n") ? part.length() - 2 : part.length();
            f = new File();
            f.name = new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            f.data = part.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        }
        if (f == null || f.data.length == 0) throw no("请上传文件");
        int dot = f.name.lastIndexOf('.');
        f.ext = dot < 0 ? "" : f.name.substring(dot + 1).toLowerCase(Locale.ROOT);
        f.pages = pages(f.ext, f.data);
        f.id = UUID.randomUUID().toString().replace("-", "");
        f.owner = user.get("phone").getAsString();
        f.printType = printType;
        f.url = base + "files/" + f.id + "/" + (f.ext.isEmpty() ? "file" : "file." + f.ext);
        s.files.put(f.id, f);
        JsonObject file = new JsonObject();
        file.addProperty("file_id", f.id);
        file.addProperty("file_url", f.url);
        file.addProperty("file_pages", f.pages);
        file.addProperty("file_name", f.name);
        JsonObject r = new JsonObject();
        r.add("file", file);
        return r;
    }

    /** Pages of a file: PDF page objects, one per image, Office page counts from docProps/app.xml, 50 lines a page of text. */
    static int pages(String ext, byte[] data) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        switch (ext) {
            case "pdf": {
                int n = count(Pattern.compile("/Type\\s*/Page(?![A-Za-z])"), text);
                if (n == 0) {  // page objects packed in compressed object streams: take the page tree's /Count
                    Matcher c = Pattern.compile("/Type\\s*/Pages[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages").matcher(text);
                    while (c.find()) n = Math.max(n, Integer.parseInt(c.group(1) != null ? c.group(1) : c.group(2)));
                }
                if (n == 0) throw no("无法识别的PDF文件");
                return n;
            }
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return 1;
            case "txt": {
                int lines = new String(data, StandardCharsets.UTF_8).split("\n", -1).length;
                return Math.max(1, (lines + 49) / 50);
            }
            case "docx": case "pptx": case "xlsx": {
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
                    for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                        if (!"docProps/app.xml".equals(e.getName())) continue;
                        Matcher m = Pattern.compile("<(Pages|Slides)>(\\d+)<").matcher(new String(readAll(zip), StandardCharsets.UTF_8));
                        if (m.find()) return Math.max(1, Integer.parseInt(m.group(2)));
                    }
                } catch (IOException e) {
                    throw no("文件已损坏");
                }
                return 1;
            }
            case "doc": case "xls": case "ppt":
                return 1;
            default:
                throw no("不支持的文件类型");
        }
    }

    private static int count(Pattern p, String text) {
        int n = 0;
        for (Matcher m = p.matcher(text); m.find(); ) n++;
        return n;
    }

    /** A small one-colour PNG (colour from the path) standing in for banner and avatar art. */
    static byte[] placeholderPng(String path) {
        int w = 64, h = 32, rgb = path.hashCode() & 0xFFFFFF;
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
