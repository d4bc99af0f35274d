package server;

/**
 * Stand-in server: paths no DAO owns: the file upload of library/util/UploadUtil (multipart
 * uid, type 1 picture / 2 voice, file); the answer's data is the file's address, which GET
 * serves back.
 */
public class CommonApi implements Api {

    @Override
    public void register(Router r, final Store s) {
        r.open("/hmUpload/upload/1.0/upload_file.do", new Handler() {
            public Object handle(Req q) {
                Upload file = q.file("file");
                if (file.bytes.length == 0) {
                    throw ApiError.refuse("文件为空");
                }
                String name = s.putFile(file);
                s.insert("uploads", Json.obj("name", name, "uid", q.opt("uid", ""), "type", q.integer("type", 1),
                        "size", file.bytes.length, "time", s.now()));
                return Json.text(s.config(), "rootUrl") + "/upload/" + name;
            }
        });
    }
}
