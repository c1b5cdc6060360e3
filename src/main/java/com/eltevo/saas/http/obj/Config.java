/*
 * Gson model of the full app configuration. Field names mirror the JSON keys and each nested
 * static class maps one JSON object, so renaming a field breaks parsing unless a SerializedName is
 * added. Objects are only read through getters. Nothing here resolves the '~' prefix or checks
 * values, so any absent key leaves its field null, false or 0.
 */
package com.eltevo.saas.http.obj;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 完整配置（ConfigUrlInfo.configURI指向的JSON），由Gson解析。"~"开头的地址由调用方替换成baseURI。
 * launcher.waitSeconds按秒使用。JSON结构：
 * {"baseURI":"http://127.0.0.1:8101/app/Web/App/", "versionInt":1,
 *  "login":{"url":"...","successUrl":"..."},
 *  "launcher":{"waitSeconds":1, "banner":{"uri":"~img/launch.png","stretch":"Fill","backgroundColor":"#3492E9"},
 *              "bannerFit":[{"scale":"16:10","fits":[{"widthPixel":720,"uri":"~...","stretch":"Fill","backgroundColor":"#..."}]}],
 *              "bannerURI":"~img/launch.png"},
 *  "main":{"bars":[{"default":{"url":"~...","action":"refresh","iconURI":"~...","text":"首页"},"hover":{"iconURI":"~..."}}]},
 *  "immersiveStatusBar":{"enabled":true,"allowTransparency":false,"backgroundColor":"#3492E9"},
 *  "defaultShowTitleBar":true,
 *  "intercepts":{"redirects":[{"sourceUrl":"...","destinationUrl":"...$rawurl$..."}],
 *                "redirectViews":[{"sourceUrl":"...","destinationView":"NoNetwork|Error"}]}}
 */
public class Config {
    /**
     * When baseURI ends in '/', replacing the '~' of '~img/launch.png' gives baseURI +
     * 'img/launch.png', so the trailing slash matters.
     */
    private String baseURI;
    /**
     * Version of this configuration document as sent; ConfigUrlInfo carries its own versionInt
     * beside configURI.
     */
    private int versionInt;
    /**
     * Holds the login page address and the address that marks a finished login, both kept as plain
     * strings.
     */
    private LoginBean login;
    private LauncherBean launcher;
    private MainBean main;
    private ImmersiveStatusBarBean immersiveStatusBar;
    /**
     * Gson leaves this false when the key is absent.
     */
    private boolean defaultShowTitleBar;
    /**
     * Null when the JSON has no intercepts object, in which case no rule lists exist at all.
     */
    private InterceptsBean intercepts;

    public String getBaseURI() {
        return baseURI;
    }

    public int getVersionInt() {
        return versionInt;
    }

    public LoginBean getLogin() {
        return login;
    }

    public LauncherBean getLauncher() {
        return launcher;
    }

    public MainBean getMain() {
        return main;
    }

    public ImmersiveStatusBarBean getImmersiveStatusBar() {
        return immersiveStatusBar;
    }

    public boolean isDefaultShowTitleBar() {
        return defaultShowTitleBar;
    }

    public InterceptsBean getIntercepts() {
        return intercepts;
    }

    public static class LoginBean {
        private String url;
        private String successUrl;

        public String getUrl() {
            return url;
        }

        public String getSuccessUrl() {
            return successUrl;
        }
    }

    public static class LauncherBean {
        /**
         * An absent key and an explicit 0 both read as 0.
         */
        private int waitSeconds;
        private BannerBean banner;
        /**
         * Per-aspect-ratio alternatives to banner; bannerURI is a separate flat field that sits
         * beside banner.uri.
         */
        private List<BannerFitBean> bannerFit;
        private String bannerURI;

        public int getWaitSeconds() {
            return waitSeconds;
        }

        public BannerBean getBanner() {
            return banner;
        }

        public List<BannerFitBean> getBannerFit() {
            return bannerFit;
        }

        public String getBannerURI() {
            return bannerURI;
        }

        public static class BannerBean {
            private String uri;
            private String stretch;
            private String backgroundColor;

            public String getUri() {
                return uri;
            }

            public String getStretch() {
                return stretch;
            }

            public String getBackgroundColor() {
                return backgroundColor;
            }
        }

        /**
         * Groups fits under an aspect-ratio string such as '16:10'; that string is not parsed
         * here.
         */
        public static class BannerFitBean {
            private String scale;
            private List<FitsBean> fits;

            public String getScale() {
                return scale;
            }

            public List<FitsBean> getFits() {
                return fits;
            }

            /**
             * Inherits uri, stretch and backgroundColor from BannerBean, so Gson fills those keys
             * into the superclass fields and adds widthPixel for each entry.
             */
            public static class FitsBean extends BannerBean {
                private int widthPixel;

                public int getWidthPixel() {
                    return widthPixel;
                }
            }
        }
    }

    public static class MainBean {
        private List<BarsBean> bars;

        public List<BarsBean> getBars() {
            return bars;
        }

        /**
         * One bar entry: default holds the target url, action, icon and label, while hover holds
         * only another icon.
         */
        public static class BarsBean {
            /**
             * 'default' is a Java keyword and cannot be a field name, so SerializedName maps that
             * JSON key onto defaultX.
             */
            @SerializedName("default")
            private DefaultBean defaultX;
            private HoverBean hover;

            public DefaultBean getDefaultX() {
                return defaultX;
            }

            public HoverBean getHover() {
                return hover;
            }

            public static class DefaultBean {
                private String url;
                private String action;
                private String iconURI;
                private String text;

                public String getUrl() {
                    return url;
                }

                public String getAction() {
                    return action;
                }

                public String getIconURI() {
                    return iconURI;
                }

                public String getText() {
                    return text;
                }
            }

            public static class HoverBean {
                private String iconURI;

                public String getIconURI() {
                    return iconURI;
                }
            }
        }
    }

    /**
     * The colour is a string such as '#3492E9', the same form that ImmersiveTitleBarUtils takes.
     */
    public static class ImmersiveStatusBarBean {
        private boolean enabled;
        private boolean allowTransparency;
        private String backgroundColor;

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isAllowTransparency() {
            return allowTransparency;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }
    }

    /**
     * Two rule lists keyed by sourceUrl: redirects point to another URL, and redirectViews point
     * to a named local view.
     */
    public static class InterceptsBean {
        private List<RedirectsBean> redirects;
        private List<RedirectViewsBean> redirectViews;

        public List<RedirectsBean> getRedirects() {
            return redirects;
        }

        public List<RedirectViewsBean> getRedirectViews() {
            return redirectViews;
        }

        public static class RedirectsBean {
            private String sourceUrl;
            /**
             * Kept exactly as sent, placeholder included; nothing here substitutes $rawurl$.
             */
            private String destinationUrl;

            public String getSourceUrl() {
                return sourceUrl;
            }

            public String getDestinationUrl() {
                return destinationUrl;
            }
        }

        public static class RedirectViewsBean {
            private String sourceUrl;
            private String destinationView;

            public String getSourceUrl() {
                return sourceUrl;
            }

            public String getDestinationView() {
                return destinationView;
            }
        }
    }
}
